package ca.elreno.pillpal;

public final class R {
    private R() {}

    public static final class color {
        public static int brand_card = 2131034145;
        public static int brand_icon_bg = 2131034146;
        public static int brand_on_primary = 2131034147;
        public static int brand_primary = 2131034148;
        public static int brand_primary_dark = 2131034149;
        public static int brand_primary_light = 2131034150;
        public static int brand_surface = 2131034151;
        public static int divider = 2131034206;
        public static int hero_bg = 2131034211;
        public static int icon_bg = 2131034214;
        public static int ink_dark = 2131034215;
        public static int ink_faint = 2131034216;
        public static int ink_mid = 2131034217;
        public static int status_missed = 2131034885;
        public static int status_missed_light = 2131034886;
        public static int status_pending = 2131034887;
        public static int status_pending_light = 2131034888;
        public static int status_taken = 2131034889;
        public static int status_taken_light = 2131034890;

        private color() {}
    }

    public static final class drawable {
        public static int bg_icon_chip = 2131165305;
        public static int bg_search = 2131165306;
        public static int bg_swatch_sel = 2131165307;
        public static int ic_caregiver = 2131165322;
        public static int ic_history = 2131165325;
        public static int ic_home = 2131165326;
        public static int ic_launcher_brand = 2131165328;
        public static int ic_launcher_fg = 2131165329;
        public static int ic_pill = 2131165337;
        public static int logo = 2131165339;
        public static int pill_art = 2131165411;
        public static int pill_pink = 2131165412;
        public static int pill_purple = 2131165413;
        public static int popup_bg = 2131165414;

        private drawable() {}
    }

    public static final class id {
        public static int bottom_nav_root = 2131230807;
        public static int btnActivate = 2131230809;
        public static int btn_delete = 2131230810;
        public static int btn_done = 2131230811;
        public static int btn_edit_address = 2131230812;
        public static int btn_save = 2131230813;
        public static int btn_skip = 2131230814;
        public static int btn_snooze = 2131230815;
        public static int btn_taken = 2131230816;
        public static int btn_tip_close = 2131230817;
        public static int call_caregiver = 2131230819;
        public static int card_pill = 2131230821;
        public static int caught_card = 2131230822;
        public static int caught_text = 2131230823;
        public static int date_line = 2131230853;
        public static int det_dose = 2131230865;
        public static int det_how_often = 2131230866;
        public static int det_inst2 = 2131230867;
        public static int det_name = 2131230868;
        public static int det_note = 2131230869;
        public static int det_pill = 2131230870;
        public static int det_time = 2131230871;
        public static int det_when = 2131230872;
        public static int empty = 2131230894;
        public static int fab = 2131230902;
        public static int greeting = 2131230924;
        public static int hero_card = 2131230928;
        public static int hero_pill = 2131230929;
        public static int hist_pill = 2131230931;
        public static int in_dose = 2131230941;
        public static int in_how_often = 2131230942;
        public static int in_name = 2131230943;
        public static int in_note = 2131230944;
        public static int in_phone = 2131230945;
        public static int in_strength = 2131230946;
        public static int in_time = 2131230947;
        public static int licenseFingerprint = 2131230962;
        public static int licenseStatus = 2131230963;
        public static int license_line = 2131230964;
        public static int ll_today = 2131230970;
        public static int ll_yesterday = 2131230971;
        public static int med_dose = 2131230997;
        public static int med_name = 2131230998;
        public static int med_time = 2131230999;
        public static int nav_caregiver = 2131231034;
        public static int nav_history = 2131231035;
        public static int nav_home = 2131231036;
        public static int nav_medicines = 2131231037;
        public static int next_dose = 2131231046;
        public static int next_name = 2131231047;
        public static int next_time = 2131231048;
        public static int note_card = 2131231052;
        public static int open_schedule = 2131231058;
        public static int popup_med = 2131231088;
        public static int popup_pill = 2131231089;
        public static int popup_sub = 2131231090;
        public static int popup_time = 2131231091;
        public static int popup_title = 2131231092;
        public static int rg_edit = 2131231103;
        public static int rg_notify = 2131231104;
        public static int row_name = 2131231111;
        public static int row_pill = 2131231112;
        public static int row_status = 2131231113;
        public static int row_time = 2131231114;
        public static int rv = 2131231115;
        public static int rv_phone = 2131231116;
        public static int sched_pill = 2131231121;
        public static int search = 2131231128;
        public static int sw0 = 2131231174;
        public static int sw1 = 2131231175;
        public static int sw2 = 2131231176;
        public static int sw_low = 2131231177;
        public static int sw_missed = 2131231178;
        public static int sw_push = 2131231179;
        public static int sw_sms = 2131231180;
        public static int sw_taken = 2131231181;
        public static int tip_card = 2131231213;
        public static int tk_dose = 2131231217;
        public static int tk_name = 2131231218;
        public static int tk_sub = 2131231219;
        public static int tk_time = 2131231220;
        public static int today_label = 2131231221;
        public static int tv_address = 2131231234;
        public static int tv_title = 2131231235;

        private id() {}
    }

    public static final class layout {
        public static int activity_caregiver = 2131427356;
        public static int activity_history = 2131427357;
        public static int activity_home = 2131427358;
        public static int activity_license = 2131427359;
        public static int activity_med_edit = 2131427360;
        public static int activity_medicine = 2131427361;
        public static int activity_medicines = 2131427362;
        public static int activity_notifications = 2131427363;
        public static int activity_popup = 2131427364;
        public static int activity_schedule = 2131427365;
        public static int activity_taken = 2131427366;
        public static int item_history_row = 2131427383;
        public static int item_med_card = 2131427384;
        public static int item_medicine_row = 2131427385;
        public static int item_schedule_row = 2131427386;
        public static int view_bottom_nav = 2131427448;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;

        private mipmap() {}
    }

    public static final class string {
        public static int add_caregiver = 2131689499;
        public static int add_medicine = 2131689500;
        public static int address_hint = 2131689501;
        public static int address_label = 2131689502;
        public static int app_name = 2131689504;
        public static int bottle_quantity = 2131689506;
        public static int btn_activate_license = 2131689513;
        public static int call_911 = 2131689514;
        public static int call_caregiver = 2131689515;
        public static int caregiver_phone = 2131689516;
        public static int caregiver_relation = 2131689517;
        public static int caregiver_title = 2131689518;
        public static int delete = 2131689523;
        public static int done = 2131689524;
        public static int dose_hint = 2131689525;
        public static int edit_address = 2131689526;
        public static int edit_medicine = 2131689527;
        public static int emergency_911 = 2131689528;
        public static int empty_list = 2131689529;
        public static int every_day = 2131689532;
        public static int history_title = 2131689537;
        public static int history_today_section = 2131689538;
        public static int history_yesterday_section = 2131689539;
        public static int home_all_caught_up = 2131689540;
        public static int home_greeting = 2131689541;
        public static int home_no_upcoming = 2131689542;
        public static int home_person_name = 2131689543;
        public static int home_today_schedule = 2131689544;
        public static int home_view_all = 2131689545;
        public static int home_your_next = 2131689546;
        public static int how_often = 2131689547;
        public static int license_howto = 2131689550;
        public static int license_line_licensed = 2131689551;
        public static int license_line_notlicensed = 2131689552;
        public static int license_site = 2131689553;
        public static int license_title = 2131689554;
        public static int managed_by_family = 2131689571;
        public static int mark_as_taken = 2131689572;
        public static int med_name_hint = 2131689595;
        public static int med_name_label = 2131689596;
        public static int medicine_details = 2131689597;
        public static int method_push = 2131689598;
        public static int method_sms = 2131689599;
        public static int missed_status = 2131689600;
        public static int my_medicines = 2131689663;
        public static int nav_caregiver = 2131689664;
        public static int nav_history = 2131689665;
        public static int nav_home = 2131689666;
        public static int nav_medicines = 2131689667;
        public static int note_heading = 2131689668;
        public static int note_hint = 2131689669;
        public static int note_label = 2131689670;
        public static int note_optional = 2131689671;
        public static int notification_methods = 2131689672;
        public static int notification_settings_nav = 2131689673;
        public static int notifications_title = 2131689674;
        public static int notify_low = 2131689675;
        public static int notify_me_when = 2131689676;
        public static int notify_missed = 2131689677;
        public static int notify_taken = 2131689678;
        public static int pending_status = 2131689684;
        public static int pill_color_hint = 2131689685;
        public static int pill_color_label = 2131689686;
        public static int pills_per_dose = 2131689687;
        public static int pills_per_dose_hint = 2131689688;
        public static int popup_med_name = 2131689689;
        public static int popup_time = 2131689690;
        public static int primary_caregiver_label = 2131689691;
        public static int profile_address = 2131689692;
        public static int profile_address_title = 2131689693;
        public static int quick_contacts = 2131689694;
        public static int save = 2131689695;
        public static int save_settings = 2131689696;
        public static int skip = 2131689703;
        public static int sms_phone = 2131689704;
        public static int snooze_10min = 2131689705;
        public static int strength_dose = 2131689707;
        public static int tagline = 2131689708;
        public static int take_now = 2131689709;
        public static int take_with_food = 2131689710;
        public static int taken = 2131689711;
        public static int taken_pill_form = 2131689712;
        public static int taken_status = 2131689713;
        public static int time_hint = 2131689714;
        public static int time_label = 2131689715;
        public static int time_to_take = 2131689716;
        public static int today_date_schedule = 2131689717;
        public static int today_header = 2131689718;
        public static int took_med_text = 2131689719;
        public static int well_done = 2131689720;
        public static int with_glass_water = 2131689721;

        private string() {}
    }

    public static final class style {
        public static int Theme_PillPal = 2131755633;

        private style() {}
    }
}
