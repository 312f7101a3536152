/*
 * Holds named int values with the same split as the drawable table: some are compile-time
 * constants assigned inline and others are blank finals set in a static initializer. The values
 * rise in declaration order from 2131427328 to 2131427424, so a new or changed entry can be
 * checked against its neighbours.
 */
package app.res;

public final class LayoutResources {
   /**
    * Lowest value, 2131427328, assigned in the static block; as a blank final it is not inlined
    * into reading classes, and its first read can trigger this class's initialization.
    */
   public static final int abc_action_bar_title_item;
   public static final int abc_action_bar_up_container = 2131427329;
   public static final int abc_action_menu_item_layout;
   public static final int abc_action_menu_layout;
   public static final int abc_action_mode_bar = 2131427332;
   public static final int abc_action_mode_close_item_material;
   public static final int abc_activity_chooser_view = 2131427334;
   public static final int abc_activity_chooser_view_list_item = 2131427335;
   public static final int abc_alert_dialog_button_bar_material = 2131427336;
   public static final int abc_alert_dialog_material = 2131427337;
   public static final int abc_alert_dialog_title_material = 2131427338;
   public static final int abc_cascading_menu_item_layout;
   public static final int abc_dialog_title_material;
   public static final int abc_expanded_menu_layout;
   public static final int abc_list_menu_item_checkbox;
   public static final int abc_list_menu_item_icon;
   public static final int abc_list_menu_item_layout;
   public static final int abc_list_menu_item_radio;
   public static final int abc_popup_menu_header_item_layout;
   public static final int abc_popup_menu_item_layout;
   public static final int abc_screen_content_include = 2131427348;
   public static final int abc_screen_simple;
   public static final int abc_screen_simple_overlay_action_mode;
   public static final int abc_screen_toolbar;
   public static final int abc_search_dropdown_item_icons_2line;
   public static final int abc_search_view;
   public static final int abc_select_dialog_material = 2131427354;
   /**
    * abc_tooltip gets 2131427355 in the static block and custom_dialog is inline at 2131427357, so
    * the sequence skips one value here.
    */
   public static final int abc_tooltip;
   public static final int custom_dialog = 2131427357;
   /**
    * Values jump from 2131427357 to 2131427414 and then run in steps of one through the
    * notification fields.
    */
   public static final int notification_action = 2131427414;
   public static final int notification_action_tombstone = 2131427415;
   public static final int notification_template_custom_big = 2131427416;
   public static final int notification_template_icon_group = 2131427417;
   public static final int notification_template_part_chronometer = 2131427418;
   public static final int notification_template_part_time = 2131427419;
   public static final int select_dialog_item_material = 2131427421;
   public static final int select_dialog_multichoice_material = 2131427422;
   public static final int select_dialog_singlechoice_material = 2131427423;
   /**
    * Declared last and assigned last in the static block, with the highest value 2131427424, one
    * past select_dialog_singlechoice_material.
    */
   public static final int support_simple_spinner_dropdown_item;

   static {
      // Each blank final above is set exactly once here; an extra or absent assignment is a
      // compile error.
      abc_action_bar_title_item = 2131427328;
      abc_action_menu_item_layout = 2131427330;
      abc_action_menu_layout = 2131427331;
      abc_action_mode_close_item_material = 2131427333;
      abc_cascading_menu_item_layout = 2131427339;
      abc_dialog_title_material = 2131427340;
      abc_expanded_menu_layout = 2131427341;
      abc_list_menu_item_checkbox = 2131427342;
      abc_list_menu_item_icon = 2131427343;
      abc_list_menu_item_layout = 2131427344;
      abc_list_menu_item_radio = 2131427345;
      abc_popup_menu_header_item_layout = 2131427346;
      abc_popup_menu_item_layout = 2131427347;
      abc_screen_simple = 2131427349;
      abc_screen_simple_overlay_action_mode = 2131427350;
      abc_screen_toolbar = 2131427351;
      abc_search_dropdown_item_icons_2line = 2131427352;
      abc_search_view = 2131427353;
      abc_tooltip = 2131427355;
      support_simple_spinner_dropdown_item = 2131427424;
   }
}
