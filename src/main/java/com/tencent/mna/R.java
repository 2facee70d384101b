package com.tencent.mna;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static final int pelmelix_wifi_button_down = 0x7f05007e;
    public static final int pelmelix_wifi_button_nagtive_down = 0x7f05007f;
    public static final int pelmelix_wifi_button_nagtive_up = 0x7f050080;
    public static final int pelmelix_wifi_button_up = 0x7f050081;
    public static final int pelmelix_wifi_hint_gray = 0x7f050082;
    public static final int pelmelix_wifi_latency = 0x7f050083;
    public static final int pelmelix_wifi_light_gray = 0x7f050084;
    public static final int pelmelix_wifi_list_item_pressed = 0x7f050085;
    public static final int pelmelix_wifi_main_color = 0x7f050086;
    public static final int pelmelix_wifi_main_light_gray = 0x7f050087;
    public static final int pelmelix_wifi_message = 0x7f050088;
    public static final int pelmelix_wifi_tag = 0x7f050089;
    public static final int pelmelix_wifi_white = 0x7f05008a;
  }

  public static final class dimen {
    private dimen() {}

    public static final int pelmelix_wifi_activity_horizontal_margin = 0x7f0600bb;
    public static final int pelmelix_wifi_activity_vertical_margin = 0x7f0600bc;
    public static final int pelmelix_wifi_back_image_height_width = 0x7f0600bd;
    public static final int pelmelix_wifi_back_margin_left = 0x7f0600be;
    public static final int pelmelix_wifi_back_margin_right = 0x7f0600bf;
    public static final int pelmelix_wifi_back_padding = 0x7f0600c0;
    public static final int pelmelix_wifi_back_text = 0x7f0600c1;
    public static final int pelmelix_wifi_banner_button_height = 0x7f0600c2;
    public static final int pelmelix_wifi_banner_button_width = 0x7f0600c3;
    public static final int pelmelix_wifi_banner_height = 0x7f0600c4;
    public static final int pelmelix_wifi_banner_logo_height_width = 0x7f0600c5;
    public static final int pelmelix_wifi_banner_logo_margin_right = 0x7f0600c6;
    public static final int pelmelix_wifi_banner_main_title = 0x7f0600c7;
    public static final int pelmelix_wifi_banner_margin_left_right = 0x7f0600c8;
    public static final int pelmelix_wifi_banner_sub_title = 0x7f0600c9;
    public static final int pelmelix_wifi_button_radius = 0x7f0600ca;
    public static final int pelmelix_wifi_con_button_height = 0x7f0600cb;
    public static final int pelmelix_wifi_con_button_margin_right = 0x7f0600cc;
    public static final int pelmelix_wifi_con_button_width = 0x7f0600cd;
    public static final int pelmelix_wifi_con_height = 0x7f0600ce;
    public static final int pelmelix_wifi_con_image_height_width = 0x7f0600cf;
    public static final int pelmelix_wifi_con_image_margin_left_right = 0x7f0600d0;
    public static final int pelmelix_wifi_con_padding_top_bottom = 0x7f0600d1;
    public static final int pelmelix_wifi_con_sub_text = 0x7f0600d2;
    public static final int pelmelix_wifi_con_text = 0x7f0600d3;
    public static final int pelmelix_wifi_dialog_button_height = 0x7f0600d4;
    public static final int pelmelix_wifi_dialog_button_width = 0x7f0600d5;
    public static final int pelmelix_wifi_dialog_close_height_width = 0x7f0600d6;
    public static final int pelmelix_wifi_dialog_height = 0x7f0600d7;
    public static final int pelmelix_wifi_dialog_inside_padding = 0x7f0600d8;
    public static final int pelmelix_wifi_dialog_margin_horizontal = 0x7f0600d9;
    public static final int pelmelix_wifi_dialog_massege_height = 0x7f0600da;
    public static final int pelmelix_wifi_dialog_padding = 0x7f0600db;
    public static final int pelmelix_wifi_dialog_text = 0x7f0600dc;
    public static final int pelmelix_wifi_dialog_title_height = 0x7f0600dd;
    public static final int pelmelix_wifi_dialog_title_text = 0x7f0600de;
    public static final int pelmelix_wifi_dialog_width = 0x7f0600df;
    public static final int pelmelix_wifi_divider_margin_left = 0x7f0600e0;
    public static final int pelmelix_wifi_divider_margin_right = 0x7f0600e1;
    public static final int pelmelix_wifi_divider_margin_top_bottom = 0x7f0600e2;
    public static final int pelmelix_wifi_header_height = 0x7f0600e3;
    public static final int pelmelix_wifi_header_margin_left = 0x7f0600e4;
    public static final int pelmelix_wifi_header_margin_top = 0x7f0600e5;
    public static final int pelmelix_wifi_header_pinned = 0x7f0600e6;
    public static final int pelmelix_wifi_header_title = 0x7f0600e7;
    public static final int pelmelix_wifi_item_connect_height = 0x7f0600e8;
    public static final int pelmelix_wifi_item_connect_width = 0x7f0600e9;
    public static final int pelmelix_wifi_item_height = 0x7f0600ea;
    public static final int pelmelix_wifi_item_height_landscape = 0x7f0600eb;
    public static final int pelmelix_wifi_item_image_height_width = 0x7f0600ec;
    public static final int pelmelix_wifi_item_image_margin_left_right = 0x7f0600ed;
    public static final int pelmelix_wifi_item_margin_right = 0x7f0600ee;
    public static final int pelmelix_wifi_item_padding_top_bottom = 0x7f0600ef;
    public static final int pelmelix_wifi_item_quality_height = 0x7f0600f0;
    public static final int pelmelix_wifi_item_quality_width = 0x7f0600f1;
    public static final int pelmelix_wifi_item_sub_text = 0x7f0600f2;
    public static final int pelmelix_wifi_item_text = 0x7f0600f3;
    public static final int pelmelix_wifi_latency_height = 0x7f0600f4;
    public static final int pelmelix_wifi_latency_radius = 0x7f0600f5;
    public static final int pelmelix_wifi_latency_text_size = 0x7f0600f6;
    public static final int pelmelix_wifi_latency_width = 0x7f0600f7;
    public static final int pelmelix_wifi_main_margin = 0x7f0600f8;
    public static final int pelmelix_wifi_no_button_height = 0x7f0600f9;
    public static final int pelmelix_wifi_no_button_width = 0x7f0600fa;
    public static final int pelmelix_wifi_no_image_height = 0x7f0600fb;
    public static final int pelmelix_wifi_no_image_margin_bottom = 0x7f0600fc;
    public static final int pelmelix_wifi_no_image_margin_left_right = 0x7f0600fd;
    public static final int pelmelix_wifi_no_image_margin_top = 0x7f0600fe;
    public static final int pelmelix_wifi_no_image_width = 0x7f0600ff;
    public static final int pelmelix_wifi_no_text = 0x7f060100;
    public static final int pelmelix_wifi_no_text_margin_bottom = 0x7f060101;
    public static final int pelmelix_wifi_tag_text_size = 0x7f060102;
    public static final int pelmelix_wifi_title_bar_height = 0x7f060103;
  }

  public static final class drawable {
    private drawable() {}

    public static final int app60 = 0x7f070054;
    public static final int pelmelix_wifi_back = 0x7f0700da;
    public static final int pelmelix_wifi_back2 = 0x7f0700db;
    public static final int pelmelix_wifi_back_selector = 0x7f0700dc;
    public static final int pelmelix_wifi_button_nagtive_selector = 0x7f0700dd;
    public static final int pelmelix_wifi_button_rounded_corner_down = 0x7f0700de;
    public static final int pelmelix_wifi_button_rounded_corner_nagtive_down = 0x7f0700df;
    public static final int pelmelix_wifi_button_rounded_corner_nagtive_up = 0x7f0700e0;
    public static final int pelmelix_wifi_button_rounded_corner_up = 0x7f0700e1;
    public static final int pelmelix_wifi_button_selector = 0x7f0700e2;
    public static final int pelmelix_wifi_connecting = 0x7f0700e3;
    public static final int pelmelix_wifi_dialog_divider = 0x7f0700e4;
    public static final int pelmelix_wifi_divider_d = 0x7f0700e5;
    public static final int pelmelix_wifi_divider_h = 0x7f0700e6;
    public static final int pelmelix_wifi_error = 0x7f0700e7;
    public static final int pelmelix_wifi_latency = 0x7f0700e8;
    public static final int pelmelix_wifi_list_divider = 0x7f0700e9;
    public static final int pelmelix_wifi_list_item_selector = 0x7f0700ea;
    public static final int pelmelix_wifi_logo = 0x7f0700eb;
    public static final int pelmelix_wifi_no_wifi = 0x7f0700ec;
    public static final int pelmelix_wifi_rounded_corner = 0x7f0700ed;
    public static final int pelmelix_wifi_star_off = 0x7f0700ee;
    public static final int pelmelix_wifi_star_on = 0x7f0700ef;
    public static final int pelmelix_wifi_tag = 0x7f0700f0;
    public static final int pelmelix_wifi_wifi_1 = 0x7f0700f1;
    public static final int pelmelix_wifi_wifi_1_1 = 0x7f0700f2;
    public static final int pelmelix_wifi_wifi_1_2 = 0x7f0700f3;
    public static final int pelmelix_wifi_wifi_2 = 0x7f0700f4;
    public static final int pelmelix_wifi_wifi_2_1 = 0x7f0700f5;
    public static final int pelmelix_wifi_wifi_2_2 = 0x7f0700f6;
    public static final int pelmelix_wifi_wifi_3 = 0x7f0700f7;
    public static final int pelmelix_wifi_wifi_3_1 = 0x7f0700f8;
    public static final int pelmelix_wifi_wifi_3_2 = 0x7f0700f9;
    public static final int pelmelix_wifi_wifi_4 = 0x7f0700fa;
    public static final int pelmelix_wifi_wifi_5 = 0x7f0700fb;
    public static final int pelmelix_wifi_wifi_5_1 = 0x7f0700fc;
    public static final int pelmelix_wifi_wifi_5_2 = 0x7f0700fd;
    public static final int pelmelix_wifi_wifi_switch_thumb_off = 0x7f0700fe;
    public static final int pelmelix_wifi_wifi_switch_thumb_on = 0x7f0700ff;
    public static final int pelmelix_wifi_wifi_switch_thumb_selector = 0x7f070100;
    public static final int pelmelix_wifi_wifi_switch_track_off = 0x7f070101;
    public static final int pelmelix_wifi_wifi_switch_track_on = 0x7f070102;
    public static final int pelmelix_wifi_wifi_switch_track_selector = 0x7f070103;
  }

  public static final class id {
    private id() {}

    public static final int pelmelix_wifi_active_and_new = 0x7f080102;
    public static final int pelmelix_wifi_back = 0x7f080103;
    public static final int pelmelix_wifi_banner = 0x7f080104;
    public static final int pelmelix_wifi_banner_logo = 0x7f080105;
    public static final int pelmelix_wifi_button = 0x7f080106;
    public static final int pelmelix_wifi_cancel = 0x7f080107;
    public static final int pelmelix_wifi_close = 0x7f080108;
    public static final int pelmelix_wifi_connect = 0x7f080109;
    public static final int pelmelix_wifi_connection_bar = 0x7f08010a;
    public static final int pelmelix_wifi_description = 0x7f08010b;
    public static final int pelmelix_wifi_include_latency = 0x7f08010c;
    public static final int pelmelix_wifi_input = 0x7f08010d;
    public static final int pelmelix_wifi_latency_layout = 0x7f08010e;
    public static final int pelmelix_wifi_latency_value = 0x7f08010f;
    public static final int pelmelix_wifi_main_title = 0x7f080110;
    public static final int pelmelix_wifi_message = 0x7f080111;
    public static final int pelmelix_wifi_mylistview = 0x7f080112;
    public static final int pelmelix_wifi_no_wifi = 0x7f080113;
    public static final int pelmelix_wifi_no_wifi_hint = 0x7f080114;
    public static final int pelmelix_wifi_ok = 0x7f080115;
    public static final int pelmelix_wifi_password = 0x7f080116;
    public static final int pelmelix_wifi_quality = 0x7f080117;
    public static final int pelmelix_wifi_refresh = 0x7f080118;
    public static final int pelmelix_wifi_score = 0x7f080119;
    public static final int pelmelix_wifi_speed = 0x7f08011a;
    public static final int pelmelix_wifi_speed_cancel = 0x7f08011b;
    public static final int pelmelix_wifi_speed_message = 0x7f08011c;
    public static final int pelmelix_wifi_speed_ok = 0x7f08011d;
    public static final int pelmelix_wifi_ssid = 0x7f08011e;
    public static final int pelmelix_wifi_ssid_container = 0x7f08011f;
    public static final int pelmelix_wifi_star1 = 0x7f080120;
    public static final int pelmelix_wifi_star2 = 0x7f080121;
    public static final int pelmelix_wifi_star3 = 0x7f080122;
    public static final int pelmelix_wifi_star4 = 0x7f080123;
    public static final int pelmelix_wifi_star5 = 0x7f080124;
    public static final int pelmelix_wifi_state = 0x7f080125;
    public static final int pelmelix_wifi_sub_container = 0x7f080126;
    public static final int pelmelix_wifi_sub_title = 0x7f080127;
    public static final int pelmelix_wifi_switch_hint = 0x7f080128;
    public static final int pelmelix_wifi_title = 0x7f080129;
    public static final int pelmelix_wifi_title_bar = 0x7f08012a;
    public static final int pelmelix_wifi_tv = 0x7f08012b;
    public static final int pelmelix_wifi_waiting = 0x7f08012c;
    public static final int pelmelix_wifi_wifi_icon = 0x7f08012d;
    public static final int pelmelix_wifi_wifi_switch = 0x7f08012e;
    public static final int pelmelix_wifi_wifi_switch_layout = 0x7f08012f;
  }

  public static final class layout {
    private layout() {}

    public static final int wifi_sdk_active_and_new = 0x7f0a0051;
    public static final int wifi_sdk_activity_main = 0x7f0a0052;
    public static final int wifi_sdk_banner = 0x7f0a0053;
    public static final int wifi_sdk_bar = 0x7f0a0054;
    public static final int wifi_sdk_connection_bar = 0x7f0a0055;
    public static final int wifi_sdk_dialog = 0x7f0a0056;
    public static final int wifi_sdk_latency = 0x7f0a0057;
    public static final int wifi_sdk_list_view_header = 0x7f0a0058;
    public static final int wifi_sdk_list_view_item = 0x7f0a0059;
    public static final int wifi_sdk_list_view_pinned = 0x7f0a005a;
    public static final int wifi_sdk_no_data = 0x7f0a005b;
    public static final int wifi_sdk_password = 0x7f0a005c;
    public static final int wifi_sdk_speed = 0x7f0a005d;
    public static final int wifi_sdk_waiting = 0x7f0a005e;
    public static final int wifi_sdk_wifi_switch = 0x7f0a005f;
  }

  public static final class string {
    private string() {}

    public static final int tmask_wifi_latency_unit = 0x7f0c0080;
    public static final int pelmelix_wifi_action_settings = 0x7f0c0081;
    public static final int pelmelix_wifi_app_name = 0x7f0c0082;
    public static final int pelmelix_wifi_cancel = 0x7f0c0083;
    public static final int pelmelix_wifi_connection_authenticating = 0x7f0c0084;
    public static final int pelmelix_wifi_connection_connecting = 0x7f0c0085;
    public static final int pelmelix_wifi_connection_fail = 0x7f0c0086;
    public static final int pelmelix_wifi_connection_ip = 0x7f0c0087;
    public static final int pelmelix_wifi_connection_success = 0x7f0c0088;
    public static final int pelmelix_wifi_default_speed_word = 0x7f0c0089;
    public static final int pelmelix_wifi_disconnect_fail = 0x7f0c008a;
    public static final int pelmelix_wifi_disconnect_fail_msg = 0x7f0c008b;
    public static final int pelmelix_wifi_disconnect_msg = 0x7f0c008c;
    public static final int pelmelix_wifi_download = 0x7f0c008d;
    public static final int pelmelix_wifi_file_provider = 0x7f0c008e;
    public static final int pelmelix_wifi_gps_toast = 0x7f0c008f;
    public static final int pelmelix_wifi_hello_world = 0x7f0c0090;
    public static final int pelmelix_wifi_input_hint = 0x7f0c0091;
    public static final int pelmelix_wifi_install = 0x7f0c0092;
    public static final int pelmelix_wifi_interupt = 0x7f0c0093;
    public static final int pelmelix_wifi_latency_title = 0x7f0c0094;
    public static final int pelmelix_wifi_list_connect = 0x7f0c0095;
    public static final int pelmelix_wifi_no_mobile_data_open = 0x7f0c0096;
    public static final int pelmelix_wifi_ok = 0x7f0c0097;
    public static final int pelmelix_wifi_open = 0x7f0c0098;
    public static final int pelmelix_wifi_password = 0x7f0c0099;
    public static final int pelmelix_wifi_quality_downloaded = 0x7f0c009a;
    public static final int pelmelix_wifi_quality_installed = 0x7f0c009b;
    public static final int pelmelix_wifi_quality_null = 0x7f0c009c;
    public static final int pelmelix_wifi_sdk_title = 0x7f0c009d;
    public static final int pelmelix_wifi_speed_downloaded = 0x7f0c009e;
    public static final int pelmelix_wifi_speed_installed = 0x7f0c009f;
    public static final int pelmelix_wifi_speed_null = 0x7f0c00a0;
    public static final int pelmelix_wifi_speed_test = 0x7f0c00a1;
    public static final int pelmelix_wifi_tag_1_star = 0x7f0c00a2;
    public static final int pelmelix_wifi_tag_2_star = 0x7f0c00a3;
    public static final int pelmelix_wifi_tag_3_star = 0x7f0c00a4;
    public static final int pelmelix_wifi_tag_4_star = 0x7f0c00a5;
    public static final int pelmelix_wifi_tag_5_star = 0x7f0c00a6;
    public static final int pelmelix_wifi_tag_recommend = 0x7f0c00a7;
    public static final int pelmelix_wifi_try_others = 0x7f0c00a8;
    public static final int pelmelix_wifi_warm_message = 0x7f0c00a9;
  }

  public static final class style {
    private style() {}

    public static final int AppBaseTheme = 0x7f0d0005;
    public static final int AppTheme = 0x7f0d0006;
    public static final int pelmelix_wifi_wifiDialog = 0x7f0d017c;
    public static final int pelmelix_wifi_wifiTheme = 0x7f0d017d;
  }

  public static final class xml {
    private xml() {}

    public static final int pelmelix_wifi_files = 0x7f0f0006;
  }
}
