package com.torlelia.englishdaren;

public final class R {
    public static final class attr {
    }
    public static final class bool {
        public static final int ga_autoActivityTracking=0x7f060000;
        public static final int ga_debug=0x7f060002;
        public static final int ga_reportUncaughtExceptions=0x7f060001;
    }
    public static final class color {
        public static final int AppBackgroundColor=0x7f070000;
        public static final int BgColor=0x7f070006;
        public static final int TextColorBlack=0x7f070001;
        public static final int TextColorBlue=0x7f070003;
        public static final int TextColorGray=0x7f070004;
        public static final int TextColorRed=0x7f070005;
        public static final int TextColorWhite=0x7f070002;
    }
    public static final class dimen {
        public static final int weibosdk_dialog_bottom_margin=0x7f080003;
        public static final int weibosdk_dialog_left_margin=0x7f080000;
        public static final int weibosdk_dialog_right_margin=0x7f080002;
        public static final int weibosdk_dialog_top_margin=0x7f080001;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
        public static final int icon=0x7f020001;
        public static final int info=0x7f020002;
        public static final int infoicon=0x7f020003;
        public static final int line=0x7f020004;
        public static final int line3=0x7f020005;
        public static final int title_bg=0x7f020006;
        public static final int title_logo=0x7f020007;
        public static final int weibosdk_bg_btn=0x7f020008;
        public static final int weibosdk_bg_content=0x7f020009;
        public static final int weibosdk_bg_delwords=0x7f02000a;
        public static final int weibosdk_bg_delwords_nor=0x7f02000b;
        public static final int weibosdk_bg_delwords_sel=0x7f02000c;
        public static final int weibosdk_bg_title=0x7f02000d;
        public static final int weibosdk_close_normal=0x7f02000e;
        public static final int weibosdk_close_press=0x7f02000f;
        public static final int weibosdk_close_selector=0x7f020010;
        public static final int weibosdk_del_pic=0x7f020011;
        public static final int weibosdk_dialog_bg=0x7f020012;
        public static final int weibosdk_icon_delwords=0x7f020013;
        public static final int weibosdk_image_background=0x7f020014;
        public static final int weibosdk_title_logo=0x7f020015;
    }
    public static final class id {
        public static final int AlipayTitle=0x7f0b0000;
        public static final int AlipayTitleIcon=0x7f0b0001;
        public static final int AlipayTitleItemName=0x7f0b0002;
        public static final int DetailInfoItemCanvas=0x7f0b0003;
        public static final int ProductListView=0x7f0b0008;
        public static final int body=0x7f0b0007;
        public static final int icon=0x7f0b0004;
        public static final int menu_settings=0x7f0b0009;
        public static final int price=0x7f0b0006;
        public static final int subject=0x7f0b0005;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int alipay_title_320_480=0x7f030001;
        public static final int product_item=0x7f030002;
        public static final int remote_service_binding=0x7f030003;
    }
    public static final class menu {
        public static final int activity_main=0x7f0a0000;
    }
    public static final class raw {
        public static final int answer_no=0x7f040000;
        public static final int answer_yes=0x7f040001;
        public static final int gameplay=0x7f040002;
        public static final int levelup=0x7f040003;
        public static final int title=0x7f040004;
    }
    public static final class string {
        public static final int Cancel=0x7f050012;
        public static final int Ensure=0x7f050011;
        public static final int activity_remote_service_binding=0x7f050004;
        public static final int app_coin_not_enough=0x7f05001a;
        public static final int app_finish=0x7f050014;
        public static final int app_finish_contents=0x7f050015;
        public static final int app_name=0x7f050001;
        public static final int boasting_was_failed=0x7f05001c;
        public static final int boasting_was_succeed=0x7f05001b;
        public static final int bodyHint=0x7f05000a;
        public static final int charsetHint=0x7f05000d;
        public static final int check_sign_failed=0x7f050013;
        public static final int confirm_install=0x7f050010;
        public static final int confirm_install_hint=0x7f05000f;
        public static final int ga_trackingId=0x7f050000;
        public static final int hello_world=0x7f050002;
        public static final int is_not_lastest_version=0x7f050019;
        public static final int menu_settings=0x7f050003;
        public static final int notify_urlHint=0x7f05000c;
        public static final int out_trade_noHint=0x7f050008;
        public static final int partnerHint=0x7f050006;
        public static final int remote_call_failed=0x7f050005;
        public static final int sellerHint=0x7f050007;
        public static final int signTypeHint=0x7f05000e;
        public static final int subjectHint=0x7f050009;
        public static final int total_feeHint=0x7f05000b;
        public static final int version_check_failed=0x7f050018;
        public static final int weibo_login_canceled=0x7f050016;
        public static final int weibo_login_error=0x7f050017;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f090000;
        public static final int AppTheme=0x7f090001;
    }
}
