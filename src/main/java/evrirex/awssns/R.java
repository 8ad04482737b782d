package evrirex.awssns;

public final class R {
    public static final class attr {
        /**  Button size attribute to define small/standard/wide sized button. */
        public static final int buttonSize=0x7f010051;
        /**  Color scheme attribute to define light, dark, or auto button color */
        public static final int colorScheme=0x7f010052;
        public static final int circleCrop=0x7f010044;
        /**  The aspect ratio of this LoadingImageView. */
        public static final int imageAspectRatio=0x7f010043;
        /**  A flag indicating which dimension should be treated as the pivot, and the other
            is adjusted. */
        public static final int imageAspectRatioAdjust=0x7f010042;
        /**  A list of additional scope URIs to request. */
        public static final int scopeUris=0x7f010053;
    }
    public static final class color {
        public static final int common_google_signin_btn_text_dark=0x7f0a0040;
        public static final int common_google_signin_btn_text_dark_default=0x7f0a000e;
        public static final int common_google_signin_btn_text_dark_disabled=0x7f0a000f;
        public static final int common_google_signin_btn_text_dark_focused=0x7f0a0010;
        public static final int common_google_signin_btn_text_dark_pressed=0x7f0a0011;
        public static final int common_google_signin_btn_text_light=0x7f0a0041;
        public static final int common_google_signin_btn_text_light_default=0x7f0a0012;
        public static final int common_google_signin_btn_text_light_disabled=0x7f0a0013;
        public static final int common_google_signin_btn_text_light_focused=0x7f0a0014;
        public static final int common_google_signin_btn_text_light_pressed=0x7f0a0015;
        public static final int common_plus_signin_btn_text_dark=0x7f0a0042;
        public static final int common_plus_signin_btn_text_dark_default=0x7f0a0016;
        public static final int common_plus_signin_btn_text_dark_disabled=0x7f0a0017;
        public static final int common_plus_signin_btn_text_dark_focused=0x7f0a0018;
        public static final int common_plus_signin_btn_text_dark_pressed=0x7f0a0019;
        public static final int common_plus_signin_btn_text_light=0x7f0a0043;
        public static final int common_plus_signin_btn_text_light_default=0x7f0a001a;
        public static final int common_plus_signin_btn_text_light_disabled=0x7f0a001b;
        public static final int common_plus_signin_btn_text_light_focused=0x7f0a001c;
        public static final int common_plus_signin_btn_text_light_pressed=0x7f0a001d;
    }
    public static final class drawable {
        public static final int common_full_open_on_phone=0x7f020072;
        public static final int common_google_signin_btn_icon_dark=0x7f020073;
        public static final int common_google_signin_btn_icon_dark_disabled=0x7f020074;
        public static final int common_google_signin_btn_icon_dark_focused=0x7f020075;
        public static final int common_google_signin_btn_icon_dark_normal=0x7f020076;
        public static final int common_google_signin_btn_icon_dark_pressed=0x7f020077;
        public static final int common_google_signin_btn_icon_light=0x7f020078;
        public static final int common_google_signin_btn_icon_light_disabled=0x7f020079;
        public static final int common_google_signin_btn_icon_light_focused=0x7f02007a;
        public static final int common_google_signin_btn_icon_light_normal=0x7f02007b;
        public static final int common_google_signin_btn_icon_light_pressed=0x7f02007c;
        public static final int common_google_signin_btn_text_dark=0x7f02007d;
        public static final int common_google_signin_btn_text_dark_disabled=0x7f02007e;
        public static final int common_google_signin_btn_text_dark_focused=0x7f02007f;
        public static final int common_google_signin_btn_text_dark_normal=0x7f020080;
        public static final int common_google_signin_btn_text_dark_pressed=0x7f020081;
        public static final int common_google_signin_btn_text_light=0x7f020082;
        public static final int common_google_signin_btn_text_light_disabled=0x7f020083;
        public static final int common_google_signin_btn_text_light_focused=0x7f020084;
        public static final int common_google_signin_btn_text_light_normal=0x7f020085;
        public static final int common_google_signin_btn_text_light_pressed=0x7f020086;
        public static final int common_ic_googleplayservices=0x7f020087;
        public static final int common_plus_signin_btn_icon_dark=0x7f020088;
        public static final int common_plus_signin_btn_icon_dark_disabled=0x7f020089;
        public static final int common_plus_signin_btn_icon_dark_focused=0x7f02008a;
        public static final int common_plus_signin_btn_icon_dark_normal=0x7f02008b;
        public static final int common_plus_signin_btn_icon_dark_pressed=0x7f02008c;
        public static final int common_plus_signin_btn_icon_light=0x7f02008d;
        public static final int common_plus_signin_btn_icon_light_disabled=0x7f02008e;
        public static final int common_plus_signin_btn_icon_light_focused=0x7f02008f;
        public static final int common_plus_signin_btn_icon_light_normal=0x7f020090;
        public static final int common_plus_signin_btn_icon_light_pressed=0x7f020091;
        public static final int common_plus_signin_btn_text_dark=0x7f020092;
        public static final int common_plus_signin_btn_text_dark_disabled=0x7f020093;
        public static final int common_plus_signin_btn_text_dark_focused=0x7f020094;
        public static final int common_plus_signin_btn_text_dark_normal=0x7f020095;
        public static final int common_plus_signin_btn_text_dark_pressed=0x7f020096;
        public static final int common_plus_signin_btn_text_light=0x7f020097;
        public static final int common_plus_signin_btn_text_light_disabled=0x7f020098;
        public static final int common_plus_signin_btn_text_light_focused=0x7f020099;
        public static final int common_plus_signin_btn_text_light_normal=0x7f02009a;
        public static final int common_plus_signin_btn_text_light_pressed=0x7f02009b;
    }
    public static final class id {
        public static final int adjust_height=0x7f0b001c;
        public static final int adjust_width=0x7f0b001d;
        public static final int auto=0x7f0b002b;
        public static final int dark=0x7f0b002c;
        public static final int icon_only=0x7f0b0028;
        public static final int light=0x7f0b002d;
        public static final int none=0x7f0b000e;
        public static final int standard=0x7f0b0029;
        public static final int wide=0x7f0b002a;
    }
    public static final class integer {
        public static final int google_play_services_version=0x7f0c0005;
    }
    public static final class string {
        public static final int app_name=0x7f07006e;
        public static final int common_google_play_services_enable_button=0x7f070000;
        public static final int common_google_play_services_enable_text=0x7f070001;
        public static final int common_google_play_services_enable_title=0x7f070002;
        public static final int common_google_play_services_install_button=0x7f070003;
        public static final int common_google_play_services_install_text_phone=0x7f070004;
        public static final int common_google_play_services_install_text_tablet=0x7f070005;
        public static final int common_google_play_services_install_title=0x7f070006;
        public static final int common_google_play_services_notification_ticker=0x7f070007;
        public static final int common_google_play_services_unknown_issue=0x7f070008;
        public static final int common_google_play_services_unsupported_text=0x7f070009;
        public static final int common_google_play_services_unsupported_title=0x7f07000a;
        public static final int common_google_play_services_update_button=0x7f07000b;
        public static final int common_google_play_services_update_text=0x7f07000c;
        public static final int common_google_play_services_update_title=0x7f07000d;
        public static final int common_google_play_services_updating_text=0x7f07000e;
        public static final int common_google_play_services_updating_title=0x7f07000f;
        public static final int common_google_play_services_wear_update_text=0x7f070010;
        public static final int common_open_on_phone=0x7f070011;
        public static final int common_signin_button_text=0x7f070012;
        public static final int common_signin_button_text_long=0x7f070013;
    }
    public static final class styleable {
        public static final int[] LoadingImageView={
        0x7f010042, 0x7f010043, 0x7f010044
        };
        public static final int LoadingImageView_circleCrop=2;
        public static final int LoadingImageView_imageAspectRatio=1;
        public static final int LoadingImageView_imageAspectRatioAdjust=0;
        public static final int[] SignInButton={
        0x7f010051, 0x7f010052, 0x7f010053
        };
        public static final int SignInButton_buttonSize=0;
        public static final int SignInButton_colorScheme=1;
        public static final int SignInButton_scopeUris=2;
    }
}
