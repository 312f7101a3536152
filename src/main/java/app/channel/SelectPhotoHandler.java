/*
 * Lets the Dart side pick up to ten existing photos and replies with their file paths. handle
 * passes the channel result and a PermissionRequest to process. PermissionRequest is invoked with
 * a DeferredResult and asks for READ_EXTERNAL_STORAGE under requestCode. If that is granted and
 * the activity is still reachable, an ImagePicker screen is launched under pickRequestCode. Its
 * returned Intent is turned into a list of paths. Each branch of the chain ends in one it.success
 * call: the path list, or null.
 */
package app.channel;

import android.content.Intent;
import android.graphics.Color;

import app.channel2.DeferredResult;
import app.storage.IdCounter;

import cn.com.tortevan.dxe.elec_mobile.MainActivity;

import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class SelectPhotoHandler extends MethodProcessor {

  /**
   * Passed to requestPermissions. This field and pickRequestCode are drawn in turn from the shared
   * IdCounter when the handler is constructed.
   */
  public final int requestCode = IdCounter.INSTANCE.next();
  /**
   * Passed to requestActivity for the picker screen, so the picker's reply comes back under its
   * own code.
   */
  public final int pickRequestCode = IdCounter.INSTANCE.next();

  public SelectPhotoHandler(MainActivity.MessageHandler mainHandler) {
    super(mainHandler, "fcn_selectPhoto", null);
  }

  @Override
  public void handle(MethodCall call, MethodChannel.Result result) {
    process(result, null, new PermissionRequest());
  }

  /**
   * A Kotlin one-argument function: super(1) sets the arity. invoke casts its argument to the
   * DeferredResult and returns Unit, as Function1 requires.
   */
  class PermissionRequest extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    PermissionRequest() {
      super(1);
    }

    public Object invoke(Object obj) {
      requestPermission((DeferredResult) obj);
      return kotlin.Unit.INSTANCE;
    }

    public final void requestPermission(final DeferredResult it) {
      class PermissionCallback extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
        PermissionCallback() {
          super(1);
        }

        public Object invoke(Object obj) {
          onPermissionResult(((Boolean) obj).booleanValue());
          return kotlin.Unit.INSTANCE;
        }

        /**
         * passed is the unboxed Boolean from the permission reply. A false value skips to the null
         * reply at the end.
         */
        public final void onPermissionResult(boolean passed) {
          if (passed) {
            MainActivity activity = getMainHandler().getActivityRef().get();
            if (activity != null) {
              ImagePicker picker = ImagePicker.create(activity);
              picker.includeVideo(false);
              picker.toolbarArrowColor(Color.BLACK);
              picker.showCamera(false);
              // Turning off video and the camera limits the choice to images already on the
              // device. The limit caps the selection at ten.
              picker.limit(10);
              Intent intent = picker.getIntent(activity);

              class ImagePickCallback extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
                ImagePickCallback() {
                  super(1);
                }

                public Object invoke(Object obj) {
                  onPicked((Intent) obj);
                  return kotlin.Unit.INSTANCE;
                }

                /**
                 * A null result from the picker replies null. Otherwise each picked item is mapped
                 * through getPath() into the list, keeping the picker's order.
                 */
                public final void onPicked(Intent data) {
                  List<Image> images = ImagePicker.getImages(data);
                  Collection collection;
                  if (images != null) {
                    // images is a List, so collectionSizeOrDefault returns its size, not the
                    // default 10. Three picks presize the ArrayList to 3.
                    collection = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(images, 10));
                    for (Image image : images) {
                      collection.add(image.getPath());
                    }
                  } else {
                    collection = null;
                  }
                  it.success(collection);
                }
              }

              requestActivity(pickRequestCode, intent,
                  new ImagePickCallback());
              // Returning here stops the fall-through null reply below from answering a second
              // time.
              return;
            }
          }
          // Reached when permission is refused or the activity reference yields null. The caller
          // gets null, not an empty list.
          it.success(null);
        }
      }

      // Nothing is launched until this callback fires with the permission outcome, so the picker
      // always follows the permission step.
      requestPermissions(requestCode, new String[]{
          "android.permission.READ_EXTERNAL_STORAGE"}, new PermissionCallback());
    }
  }

}
