package app.channel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import app.channel2.DeferredResult;
import app.storage.IdCounter;

import cn.com.tortevan.dxe.elec_mobile.MainActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Same flow as the photo handler, but with a different picker setup. Replies with the mapped list
 * of picked items, or null.
 */
public final class SelectVideoHandler extends MethodProcessor {

  /**
   * Separate codes from the shared counter keep the permission result and the picker result apart
   * from each other and from other handlers.
   */
  public final int requestCode = IdCounter.INSTANCE.next();
  public final int cropRequestCode = IdCounter.INSTANCE.next();

  public SelectVideoHandler(MainActivity.MessageHandler mainHandler) {
    super(mainHandler, "fcn_selectVideo", null);
  }

  @Override
  public void handle(MethodCall call, MethodChannel.Result result) {
    process(result, null, new PermissionRequest());
  }

  class PermissionRequest extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    PermissionRequest() {
      super(1);
    }

    public Object invoke(Object obj) {
      a((DeferredResult) obj);
      return kotlin.Unit.INSTANCE;
    }

    public final void a(final DeferredResult it) {
      SelectVideoHandler handler = SelectVideoHandler.this;
      class PermissionCallback extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
        PermissionCallback() {
          super(1);
        }

        public Object invoke(Object obj) {
          onPermissionResult(((Boolean) obj).booleanValue());
          return kotlin.Unit.INSTANCE;
        }

        /**
         * Any path that does not start the picker ends in success(null), so the pending call is
         * never left without an answer.
         */
        public final void onPermissionResult(boolean passed) {
          if (passed) {
            MainActivity activity = (MainActivity) getMainHandler().getActivityRef().get();
            if (activity != null) {
              c.c.a.h.k picker = c.c.a.h.k.a(activity);
              picker.a(true);
              picker.b(Color.BLACK);
              picker.b(true);
              picker.a(10);
              picker.c(false);
              Intent intent = picker.a((Context) activity);

              SelectVideoHandler selectHandler = SelectVideoHandler.this;
              int cropCode = cropRequestCode;
              class ImagePickCallback extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
                ImagePickCallback() {
                  super(1);
                }

                public Object invoke(Object obj) {
                  onPicked((Intent) obj);
                  return kotlin.Unit.INSTANCE;
                }

                /**
                 * Each picked entry is mapped through e(). A null result from the picker gives a
                 * null reply instead of an empty list.
                 */
                public final void onPicked(Intent data) {
                  Iterable images = c.c.a.h.k.a(data);

                  Collection collection;
                  if (images != null) {
                    collection = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(images, 10));
                    for (Object item : images) {
                      c.c.a.k.b_2 image = (c.c.a.k.b_2) item;
                      collection.add(image.e());
                    }
                  } else {
                    collection = null;
                  }
                  it.success(collection);
                }
              }

              selectHandler.requestActivity(cropCode, intent,
                  new ImagePickCallback());
              // Leave here so that only the picker callback replies, not the success(null) below.
              return;
            }
          }
          it.success(null);
        }
      }

      handler.requestPermissions(requestCode, new String[]{
          "android.permission.READ_EXTERNAL_STORAGE"}, new PermissionCallback());
    }
  }

}
