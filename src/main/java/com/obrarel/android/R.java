package com.obrarel.android;

public final class R {
    public static final class anim {
        public static final int anim=0x7f040000;
        public static final int push_left_in=0x7f040001;
        public static final int push_left_out=0x7f040002;
        public static final int push_right_in=0x7f040003;
        public static final int push_right_out=0x7f040004;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int background_ball=0x7f020000;
        public static final int bronze_medal=0x7f020001;
        public static final int btn=0x7f020002;
        public static final int btn_fb=0x7f020003;
        public static final int btn_fb_norma=0x7f020004;
        public static final int btn_fb_normal=0x7f020005;
        public static final int btn_fb_presse=0x7f020006;
        public static final int btn_fb_pressed=0x7f020007;
        public static final int btn_invite=0x7f020008;
        public static final int btn_invite_normal=0x7f020009;
        public static final int btn_invite_pressed=0x7f02000a;
        public static final int btn_next=0x7f02000b;
        public static final int btn_next_normal=0x7f02000c;
        public static final int btn_next_pressed=0x7f02000d;
        public static final int btn_normal=0x7f02000e;
        public static final int btn_play=0x7f02000f;
        public static final int btn_play_normal=0x7f020010;
        public static final int btn_play_pressed=0x7f020011;
        public static final int btn_pressed=0x7f020012;
        public static final int btn_prev=0x7f020013;
        public static final int btn_prev_normal=0x7f020014;
        public static final int btn_prev_pressed=0x7f020015;
        public static final int btn_switcher=0x7f020016;
        public static final int btn_win=0x7f020017;
        public static final int btn_win_normal=0x7f020018;
        public static final int btn_win_pressed=0x7f020019;
        public static final int button_back_normal=0x7f02001a;
        public static final int contact_picture=0x7f02001b;
        public static final int contacts=0x7f02001c;
        public static final int divider=0x7f02001d;
        public static final int fb=0x7f02001e;
        public static final int fb_logo=0x7f02001f;
        public static final int feed=0x7f020020;
        public static final int gold_medal=0x7f020021;
        public static final int hiw=0x7f020022;
        public static final int icon=0x7f020023;
        public static final int ipad=0x7f020024;
        public static final int logo=0x7f020025;
        public static final int match_header=0x7f020026;
        public static final int progress_background=0x7f020027;
        public static final int rb=0x7f020028;
        public static final int rb_checked=0x7f020029;
        public static final int rb_unchecked=0x7f02002a;
        public static final int silver_medal=0x7f02002b;
        public static final int small_logo=0x7f02002c;
        public static final int spinner=0x7f02002d;
        public static final int spinner_drop=0x7f02002e;
        public static final int splash=0x7f02002f;
        public static final int switcher_background=0x7f020030;
        public static final int switcher_pressed=0x7f020031;
        public static final int text_selected=0x7f020032;
        public static final int text_selector=0x7f020033;
        public static final int widget_bg=0x7f020034;
    }
    public static final class id {
        public static final int appicon=0x7f08003f;
        public static final int bottom_bar=0x7f08000c;
        public static final int bottombar=0x7f080013;
        public static final int btn_cancel=0x7f080015;
        public static final int btn_close=0x7f080018;
        public static final int btn_contacts=0x7f080002;
        public static final int btn_facebook=0x7f080003;
        public static final int btn_fb=0x7f08003d;
        public static final int btn_invite=0x7f08001a;
        public static final int btn_login=0x7f080021;
        public static final int btn_next=0x7f080024;
        public static final int btn_play=0x7f080019;
        public static final int btn_previous=0x7f080025;
        public static final int btn_reg=0x7f08003c;
        public static final int btn_send=0x7f080014;
        public static final int btn_submit=0x7f080029;
        public static final int btn_win=0x7f08001b;
        public static final int cancel=0x7f08000e;
        public static final int checkbox=0x7f08000b;
        public static final int current=0x7f080044;
        public static final int divider=0x7f080042;
        public static final int divider2=0x7f080046;
        public static final int edit_conf_password=0x7f08003b;
        public static final int edit_password=0x7f080020;
        public static final int edit_text=0x7f080012;
        public static final int edit_user=0x7f080039;
        public static final int edit_username=0x7f08001d;
        public static final int email=0x7f080010;
        public static final int empty=0x7f080007;
        public static final int fb=0x7f08003e;
        public static final int feedback=0x7f080004;
        public static final int flag1=0x7f080047;
        public static final int flag2=0x7f080048;
        public static final int gallery=0x7f080005;
        public static final int header=0x7f080000;
        public static final int hiw=0x7f08002e;
        public static final int image=0x7f080006;
        public static final int lb=0x7f080030;
        public static final int lb_box=0x7f08002f;
        public static final int letter=0x7f080016;
        public static final int list_header_title=0x7f080008;
        public static final int logo=0x7f080043;
        public static final int medal=0x7f08004f;
        public static final int myscore=0x7f08002d;
        public static final int name=0x7f08000a;
        public static final int ok=0x7f08000d;
        public static final int option1=0x7f080034;
        public static final int option2=0x7f080035;
        public static final int overs=0x7f08004b;
        public static final int overs2=0x7f08004d;
        public static final int pic=0x7f08000f;
        public static final int progress=0x7f080037;
        public static final int ps=0x7f080045;
        public static final int q=0x7f080031;
        public static final int question_spin=0x7f080032;
        public static final int rg=0x7f080033;
        public static final int rl=0x7f080011;
        public static final int root=0x7f080009;
        public static final int score=0x7f08004a;
        public static final int score2=0x7f08004c;
        public static final int score_box=0x7f08002c;
        public static final int score_layout=0x7f080049;
        public static final int scroll_box=0x7f08002b;
        public static final int scroll_view=0x7f08002a;
        public static final int seek=0x7f080036;
        public static final int splash=0x7f080041;
        public static final int switcher=0x7f080023;
        public static final int text=0x7f080017;
        public static final int text_switcher=0x7f080026;
        public static final int time=0x7f080022;
        public static final int title=0x7f080001;
        public static final int title2=0x7f080028;
        public static final int txt=0x7f080040;
        public static final int txt_conf_password=0x7f08003a;
        public static final int txt_password=0x7f08001f;
        public static final int txt_user=0x7f080038;
        public static final int txt_username=0x7f08001c;
        public static final int username_spin=0x7f08001e;
        public static final int vs=0x7f08004e;
        public static final int winner_bar=0x7f080027;
    }
    public static final class layout {
        public static final int addfriends=0x7f030000;
        public static final int adfr_list_header=0x7f030001;
        public static final int adfr_list_item=0x7f030002;
        public static final int dialog=0x7f030003;
        public static final int email_list_item=0x7f030004;
        public static final int feedback=0x7f030005;
        public static final int gallery_text=0x7f030006;
        public static final int hiw=0x7f030007;
        public static final int home=0x7f030008;
        public static final int list_item=0x7f030009;
        public static final int login=0x7f03000a;
        public static final int match_list_item=0x7f03000b;
        public static final int matches=0x7f03000c;
        public static final int matchlist=0x7f03000d;
        public static final int myscore=0x7f03000e;
        public static final int q_dropdown=0x7f03000f;
        public static final int q_radio=0x7f030010;
        public static final int q_slider=0x7f030011;
        public static final int register=0x7f030012;
        public static final int regoptions=0x7f030013;
        public static final int splash=0x7f030014;
        public static final int transparent_divider=0x7f030015;
        public static final int widget_provider=0x7f030016;
        public static final int winner_list_item=0x7f030017;
    }
    public static final class string {
        public static final int addfr=0x7f060003;
        public static final int addfrom=0x7f06000e;
        public static final int agree=0x7f060006;
        public static final int app_name=0x7f060000;
        public static final int disagree=0x7f060007;
        public static final int error_conf_pass_blank=0x7f060018;
        public static final int error_conf_pass_mismatch=0x7f06001a;
        public static final int error_name_blank=0x7f060016;
        public static final int error_pass_blank=0x7f060017;
        public static final int error_pass_short=0x7f060019;
        public static final int fb=0x7f06000c;
        public static final int gmail=0x7f06000d;
        public static final int hiw=0x7f060004;
        public static final int hiw1=0x7f06000b;
        public static final int info=0x7f06001b;
        public static final int invite=0x7f060010;
        public static final int leaderboard=0x7f060012;
        public static final int login=0x7f060014;
        public static final int matches=0x7f060001;
        public static final int myscore=0x7f060002;
        public static final int new1=0x7f06001c;
        public static final int new2=0x7f06001d;
        public static final int next=0x7f060009;
        public static final int play=0x7f06000f;
        public static final int previous=0x7f06000a;
        public static final int register=0x7f060013;
        public static final int rules_list=0x7f060005;
        public static final int sample=0x7f060015;
        public static final int submit=0x7f060008;
        public static final int win=0x7f060011;
    }
    public static final class style {
        public static final int Theme_Dialog=0x7f070000;
    }
    public static final class styleable {
        /** Attributes that can be used with a Gallery1: android:galleryItemBackground.
           @see #Gallery1_android_galleryItemBackground
         */
        public static final int[] Gallery1 = {
            0x0101014c
        };
        /**
          Offset of the android:galleryItemBackground attribute's value
          in the {@link #Gallery1} array.
        */
        public static final int Gallery1_android_galleryItemBackground = 0;
    };
    public static final class xml {
        public static final int appwidget_provider=0x7f050000;
    }
}
