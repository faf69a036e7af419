/*
 * Holds named int constants for string resources, grouped in one final class with a private
 * constructor so they are only read statically. Each field is a compile-time constant, so code
 * that names a field gets its value copied in when that code is compiled. The values rise strictly
 * from top to bottom, and no two fields share a value.
 */
package com.megvii.lv5.sdk;

/**
 * Being final with a private constructor, the class cannot be subclassed or instantiated. Its only
 * use is as a namespace for the static fields below.
 */
public final class R$string {
    /**
     * Every field is a constant variable: a static final int with a literal initializer. Javac
     * inlines the literal into referencing classes, so changing a value here has no effect on
     * callers until they are recompiled. The same property lets these names serve as switch case
     * labels.
     */
    public static final int abc_action_bar_home_description = 0x7f100003;
    public static final int abc_action_bar_up_description = 0x7f100004;
    public static final int abc_action_menu_overflow_description = 0x7f100005;
    public static final int abc_action_mode_done = 0x7f100006;
    public static final int abc_activity_chooser_view_see_all = 0x7f100007;
    public static final int abc_activitychooserview_choose_application = 0x7f100008;
    public static final int abc_capital_off = 0x7f100009;
    public static final int abc_capital_on = 0x7f10000a;
    public static final int abc_menu_alt_shortcut_label = 0x7f10000b;
    public static final int abc_menu_ctrl_shortcut_label = 0x7f10000c;
    public static final int abc_menu_delete_shortcut_label = 0x7f10000d;
    public static final int abc_menu_enter_shortcut_label = 0x7f10000e;
    public static final int abc_menu_function_shortcut_label = 0x7f10000f;
    public static final int abc_menu_meta_shortcut_label = 0x7f100010;
    public static final int abc_menu_shift_shortcut_label = 0x7f100011;
    public static final int abc_menu_space_shortcut_label = 0x7f100012;
    public static final int abc_menu_sym_shortcut_label = 0x7f100013;
    /**
     * Values in this first block step by exactly one per line, for example 0x7f100013 to
     * 0x7f100014 here. That holds only inside a run, so an id should be read from its field rather
     * than derived by adding an offset to a neighbour.
     */
    public static final int abc_prepend_shortcut_label = 0x7f100014;
    public static final int abc_search_hint = 0x7f100015;
    public static final int abc_searchview_description_clear = 0x7f100016;
    public static final int abc_searchview_description_query = 0x7f100017;
    public static final int abc_searchview_description_search = 0x7f100018;
    public static final int abc_searchview_description_submit = 0x7f100019;
    public static final int abc_searchview_description_voice = 0x7f10001a;
    public static final int abc_shareactionprovider_share_with = 0x7f10001b;
    public static final int abc_shareactionprovider_share_with_application = 0x7f10001c;
    public static final int abc_toolbar_collapse_description = 0x7f10001d;
    /**
     * The sequence jumps here: 0x7f100027 minus 0x7f10001d is 0x27 - 0x1d = 39 - 29 = 10.
     * Arithmetic across this boundary would therefore land on a value no field in this class
     * holds.
     */
    public static final int agree_link_text = 0x7f100027;
    public static final int agree_text = 0x7f100028;
    public static final int agree_toast_text = 0x7f100029;
    public static final int agreement_title = 0x7f10002b;
    /**
     * Gaps also occur between single entries, such as 0x7f10002b here followed by 0x7f100072 on
     * the next line.
     */
    public static final int back = 0x7f100072;
    public static final int face_screen_tips = 0x7f10015e;
    /**
     * From here to key_shakehead_right the values form one unbroken run. 0x7f10020c - 0x7f1001a9 =
     * 524 - 425 = 99, which gives 100 consecutive values for the 100 fields in that stretch.
     */
    public static final int key_action_normal = 0x7f1001a9;
    public static final int key_agreement_image_center = 0x7f1001aa;
    public static final int key_eye_close = 0x7f1001ab;
    public static final int key_eye_open = 0x7f1001ac;
    public static final int key_livenessHomePromptMultiplayerText = 0x7f1001ad;
    public static final int key_livenessHomePromptVerticalText = 0x7f1001ae;
    public static final int key_liveness_action_confirm = 0x7f1001af;
    public static final int key_liveness_action_nod_tips_icon = 0x7f1001b0;
    public static final int key_liveness_action_shake_tips_icon = 0x7f1001b1;
    public static final int key_liveness_action_success_icon = 0x7f1001b2;
    public static final int key_liveness_agreement_close_normal = 0x7f1001b3;
    public static final int key_liveness_agreement_close_pressed = 0x7f1001b4;
    public static final int key_liveness_agreement_noselected = 0x7f1001b5;
    public static final int key_liveness_agreement_selected = 0x7f1001b6;
    public static final int key_liveness_custom_promptcolor = 0x7f1001b7;
    public static final int key_liveness_distance_mirror_light = 0x7f1001b8;
    public static final int key_liveness_distance_move_image1 = 0x7f1001b9;
    public static final int key_liveness_distance_move_image2 = 0x7f1001ba;
    public static final int key_liveness_exit_leftPrompt_color = 0x7f1001bb;
    public static final int key_liveness_exit_rightPrompt_color = 0x7f1001bc;
    public static final int key_liveness_exit_titlePrompt_text = 0x7f1001bd;
    public static final int key_liveness_exit_titlePrompt_text0 = 0x7f1001be;
    public static final int key_liveness_home_action_hat_color = 0x7f1001bf;
    public static final int key_liveness_home_action_line_doing_color = 0x7f1001c0;
    public static final int key_liveness_home_action_line_icon1 = 0x7f1001c1;
    public static final int key_liveness_home_action_line_icon2 = 0x7f1001c2;
    public static final int key_liveness_home_action_line_icon3 = 0x7f1001c3;
    public static final int key_liveness_home_action_line_icon4 = 0x7f1001c4;
    public static final int key_liveness_home_action_lined_done_color = 0x7f1001c5;
    public static final int key_liveness_home_action_time_text_color = 0x7f1001c6;
    public static final int key_liveness_home_agreement_text = 0x7f1001c7;
    public static final int key_liveness_home_agreementpage_bottom_button_after_click_color = 0x7f1001c8;
    public static final int key_liveness_home_agreementpage_bottom_button_before_click_color = 0x7f1001c9;
    public static final int key_liveness_home_agreementpage_bottom_button_title_text = 0x7f1001ca;
    public static final int key_liveness_home_agreementpage_bottom_title_text = 0x7f1001cb;
    public static final int key_liveness_home_agreementpage_top_title_text = 0x7f1001cc;
    public static final int key_liveness_home_back_highlight = 0x7f1001cd;
    public static final int key_liveness_home_back_normal = 0x7f1001ce;
    public static final int key_liveness_home_background_color1 = 0x7f1001cf;
    public static final int key_liveness_home_background_color2 = 0x7f1001d0;
    public static final int key_liveness_home_camera_parameter_text = 0x7f1001d1;
    public static final int key_liveness_home_close = 0x7f1001d2;
    public static final int key_liveness_home_close_white = 0x7f1001d3;
    public static final int key_liveness_home_closer_prompt_image_text = 0x7f1001d4;
    public static final int key_liveness_home_closer_prompt_text = 0x7f1001d5;
    public static final int key_liveness_home_credit_text = 0x7f1001d6;
    public static final int key_liveness_home_custom_prompt_background_color = 0x7f1001d7;
    public static final int key_liveness_home_custom_prompt_text_color = 0x7f1001d8;
    public static final int key_liveness_home_device_vertical_remind_color = 0x7f1001d9;
    public static final int key_liveness_home_dynamic_action_prompt_text = 0x7f1001da;
    public static final int key_liveness_home_dynamic_action_timeout_text = 0x7f1001db;
    public static final int key_liveness_home_dynamic_action_wrong_text = 0x7f1001dc;
    public static final int key_liveness_home_dynamic_blink_text = 0x7f1001dd;
    public static final int key_liveness_home_dynamic_flash_prompt_text = 0x7f1001de;
    public static final int key_liveness_home_dynamic_nod_text = 0x7f1001df;
    public static final int key_liveness_home_dynamic_open_mouth_text = 0x7f1001e0;
    public static final int key_liveness_home_dynamic_shake_head_text = 0x7f1001e1;
    public static final int key_liveness_home_exit_popupwindow_cancel_text = 0x7f1001e2;
    public static final int key_liveness_home_exit_popupwindow_sure_text = 0x7f1001e3;
    public static final int key_liveness_home_failed_remind_text_color = 0x7f1001e4;
    public static final int key_liveness_home_normal_remind_text_color = 0x7f1001e5;
    public static final int key_liveness_home_progressbar_color = 0x7f1001e6;
    /**
     * Within the run, each value is one more than the line above. For example, 0x7f1001e6 precedes
     * this 0x7f1001e7.
     */
    public static final int key_liveness_home_promptBlink_text = 0x7f1001e7;
    public static final int key_liveness_home_promptBrighter_text = 0x7f1001e8;
    public static final int key_liveness_home_promptCloser_text = 0x7f1001e9;
    public static final int key_liveness_home_promptDarker_text = 0x7f1001ea;
    public static final int key_liveness_home_promptEnvBrighter_text = 0x7f1001eb;
    public static final int key_liveness_home_promptEnvDarker_text = 0x7f1001ec;
    public static final int key_liveness_home_promptFaceErea_text = 0x7f1001ed;
    public static final int key_liveness_home_promptFrontalEye_text = 0x7f1001ee;
    public static final int key_liveness_home_promptFrontalFaceInBoundingBox_text = 0x7f1001ef;
    public static final int key_liveness_home_promptFrontalFace_text = 0x7f1001f0;
    public static final int key_liveness_home_promptFurther_text = 0x7f1001f1;
    public static final int key_liveness_home_promptNoBacklighting_text = 0x7f1001f2;
    public static final int key_liveness_home_promptNoEyesOcclusion_text = 0x7f1001f3;
    public static final int key_liveness_home_promptNoMouthOcclusion_text = 0x7f1001f4;
    public static final int key_liveness_home_promptNod_text = 0x7f1001f5;
    public static final int key_liveness_home_promptOpenMouth_text = 0x7f1001f6;
    public static final int key_liveness_home_promptRightPose_text = 0x7f1001f7;
    public static final int key_liveness_home_promptShakeHead_text = 0x7f1001f8;
    public static final int key_liveness_home_promptStayStill_text = 0x7f1001f9;
    public static final int key_liveness_home_promptWait_text = 0x7f1001fa;
    public static final int key_liveness_home_prompt_text = 0x7f1001fb;
    public static final int key_liveness_home_scrn_authorized_reject_button_text = 0x7f1001fc;
    public static final int key_liveness_home_scrn_authorized_reject_text = 0x7f1001fd;
    public static final int key_liveness_home_vertical_remind = 0x7f1001fe;
    public static final int key_liveness_liveness_custom_prompt_color = 0x7f1001ff;
    public static final int key_liveness_logo_icon = 0x7f100200;
    public static final int key_liveness_too_bright_text = 0x7f100201;
    /**
     * These five names end in m4a but are still declared as int, like every other field in the
     * class.
     */
    public static final int key_meglive_eye_blink_m4a = 0x7f100202;
    public static final int key_meglive_mouth_open_m4a = 0x7f100203;
    public static final int key_meglive_pitch_down_m4a = 0x7f100204;
    public static final int key_meglive_well_done_m4a = 0x7f100205;
    public static final int key_meglive_yaw_m4a = 0x7f100206;
    public static final int key_mouth_close = 0x7f100207;
    public static final int key_mouth_open = 0x7f100208;
    public static final int key_nod_down = 0x7f100209;
    public static final int key_nod_up = 0x7f10020a;
    public static final int key_shakehead_left = 0x7f10020b;
    public static final int key_shakehead_right = 0x7f10020c;
    /**
     * The run ends on the line above. The next value, 0x7f100255, skips ahead by 0x49, or 73.
     */
    public static final int megvii_dialog_cancel = 0x7f100255;
    public static final int megvii_dialog_confirm = 0x7f100256;
    /**
     * Single fields separated by irregular gaps follow: 0x7f1002ff, 0x7f10032d, 0x7f10032e and
     * 0x7f100342. Only the pair 0x7f10032d and 0x7f10032e is adjacent.
     */
    public static final int search_menu_title = 0x7f1002ff;
    public static final int start_detect = 0x7f10032d;
    public static final int status_bar_notification_info_overflow = 0x7f10032e;
    public static final int title_source = 0x7f100342;
    /**
     * The last two fields, 0x7f10034c and 0x7f10034d, are adjacent. 0x7f10034d is the largest
     * value in the class.
     */
    public static final int verification_failed = 0x7f10034c;
    public static final int verification_timeout = 0x7f10034d;

    /**
     * The private constructor keeps other classes from calling new on this type. Because it is the
     * only constructor, no default public one is generated.
     */
    private R$string() {
    }
}
