package com.pellenix.kavikuil;

public final class R {
    private R() {
    }

    public static final class anim {
        public static final int bounce = 2130903052;
        public static final int button = 2130903065;
        public static final int challengeout = 2130903066;
        public static final int diag = 2130903071;
        public static final int fade_in = 2130903072;
        public static final int fade_out = 2130903073;
        public static final int fadeouttut = 2130903074;
        public static final int homejitter = 2130903076;
        public static final int item_animation_bottom = 2130903077;
        public static final int jitter = 2130903078;
        public static final int layout_animation_bottom = 2130903079;
        public static final int logo_bounce = 2130903080;
        public static final int push_down_in = 2130903088;
        public static final int push_down_out = 2130903089;
        public static final int push_up_in = 2130903090;
        public static final int push_up_out = 2130903091;
        public static final int scale = 2130903092;
        public static final int scorepushin = 2130903093;
        public static final int scorepushout = 2130903094;
        public static final int shake = 2130903095;
        public static final int slide_down = 2130903096;
        public static final int slide_in_left = 2130903097;
        public static final int slide_in_right = 2130903098;
        public static final int slide_out_left = 2130903099;
        public static final int slide_out_right = 2130903100;
        public static final int slide_up = 2130903101;
        public static final int slideinrighttut = 2130903102;

        private anim() {
        }
    }

    public static final class color {
        public static final int black = 2131034145;
        public static final int colorText = 2131034163;
        public static final int dummy = 2131034217;
        public static final int ic_launcher_background = 2131034224;
        public static final int pink_200 = 2131034700;
        public static final int pink_500 = 2131034701;
        public static final int pink_700 = 2131034702;
        public static final int prple_200 = 2131034711;
        public static final int prple_700 = 2131034712;
        public static final int white = 2131034731;

        private color() {
        }
    }

    public static final class drawable {
        public static final int bg_grey = 2131165274;
        public static final int bg_grey_et = 2131165275;
        public static final int bg_pink_fill = 2131165276;
        public static final int bg_round = 2131165277;
        public static final int bg_round_light = 2131165278;
        public static final int google_badge = 2131165311;
        public static final int ic_add_post = 2131165314;
        public static final int ic_arrow_back = 2131165315;
        public static final int ic_arrow_down = 2131165316;
        public static final int ic_close = 2131165318;
        public static final int ic_comment = 2131165319;
        public static final int ic_contest = 2131165320;
        public static final int ic_contest_bird = 2131165321;
        public static final int ic_double_arrow = 2131165322;
        public static final int ic_home = 2131165323;
        public static final int ic_launcher_background = 2131165325;
        public static final int ic_launcher_foreground = 2131165326;
        public static final int ic_like = 2131165327;
        public static final int ic_like_filled = 2131165328;
        public static final int ic_more_option = 2131165332;
        public static final int ic_no_contest = 2131165337;
        public static final int ic_profile = 2131165338;
        public static final int ic_search = 2131165339;
        public static final int ic_send = 2131165340;
        public static final int ic_settings = 2131165341;
        public static final int ic_share = 2131165342;
        public static final int ic_stat_name = 2131165343;
        public static final int icon_about_more = 2131165344;
        public static final int icon_feedback = 2131165345;
        public static final int icon_more_apps = 2131165346;
        public static final int icon_more_arrow = 2131165347;
        public static final int icon_quote = 2131165348;
        public static final int icon_rate_us = 2131165349;
        public static final int icon_right_quote = 2131165350;
        public static final int icon_share_app = 2131165351;
        public static final int icon_twitter = 2131165352;
        public static final int logo = 2131165353;
        public static final int logo_color = 2131165354;
        public static final int logo_company = 2131165355;
        public static final int nav_select_color = 2131165384;
        public static final int sponsored = 2131165398;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action_delete = 2131230780;
        public static final int action_edit = 2131230782;
        public static final int action_report = 2131230789;
        public static final int adView = 2131230793;
        public static final int ad_advertiser = 2131230794;
        public static final int ad_app_icon = 2131230795;
        public static final int ad_body = 2131230796;
        public static final int ad_call_to_action = 2131230797;
        public static final int ad_headline = 2131230798;
        public static final int ad_media = 2131230799;
        public static final int ad_price = 2131230800;
        public static final int ad_stars = 2131230801;
        public static final int ad_store = 2131230802;
        public static final int ad_view = 2131230803;
        public static final int btn_create = 2131230841;
        public static final int btn_edit_profile = 2131230842;
        public static final int btn_post = 2131230843;
        public static final int btn_send = 2131230844;
        public static final int btn_share = 2131230845;
        public static final int btn_update = 2131230846;
        public static final int btn_view = 2131230847;
        public static final int card_kavithai = 2131230852;
        public static final int card_layout = 2131230853;
        public static final int container = 2131230881;
        public static final int divider = 2131230914;
        public static final int et_bio = 2131230938;
        public static final int et_comment = 2131230939;
        public static final int et_kavithai = 2131230940;
        public static final int et_name = 2131230941;
        public static final int et_search = 2131230942;
        public static final int iv_close = 2131230997;
        public static final int iv_cmnt_image = 2131230998;
        public static final int iv_cmt_profile = 2131230999;
        public static final int iv_comment = 2131231000;
        public static final int iv_cover = 2131231001;
        public static final int iv_like = 2131231002;
        public static final int iv_logo = 2131231003;
        public static final int iv_more_icon = 2131231004;
        public static final int iv_more_option = 2131231005;
        public static final int iv_profile = 2131231006;
        public static final int iv_send = 2131231007;
        public static final int iv_settings = 2131231008;
        public static final int iv_share = 2131231009;
        public static final int kavithai_shimmer = 2131231012;
        public static final int layout_footer = 2131231015;
        public static final int mobile_navigation = 2131231054;
        public static final int nav_host_fragment_activity_main = 2131231087;
        public static final int nav_view = 2131231089;
        public static final int navigation_contest = 2131231096;
        public static final int navigation_home = 2131231098;
        public static final int navigation_profile = 2131231099;
        public static final int navigation_search = 2131231100;
        public static final int nested_scroll = 2131231101;
        public static final int people_shimmer = 2131231129;
        public static final int progress = 2131231134;
        public static final int progress_bar = 2131231135;
        public static final int progress_bottom = 2131231136;
        public static final int progress_comments = 2131231138;
        public static final int progress_like = 2131231140;
        public static final int rv_category = 2131231156;
        public static final int rv_comments = 2131231157;
        public static final int rv_kavithai = 2131231158;
        public static final int rv_more = 2131231159;
        public static final int rv_people = 2131231160;
        public static final int scroll_content = 2131231170;
        public static final int sign_in_button = 2131231191;
        public static final int swipe_refresh = 2131231226;
        public static final int tabs = 2131231228;
        public static final int tv_category = 2131231279;
        public static final int tv_category_name = 2131231280;
        public static final int tv_comment = 2131231281;
        public static final int tv_comment_count = 2131231282;
        public static final int tv_comment_title = 2131231283;
        public static final int tv_count = 2131231284;
        public static final int tv_date_time = 2131231285;
        public static final int tv_info = 2131231286;
        public static final int tv_kavithai = 2131231287;
        public static final int tv_like_count = 2131231288;
        public static final int tv_message = 2131231289;
        public static final int tv_more_title = 2131231290;
        public static final int tv_name = 2131231291;
        public static final int tv_policy = 2131231292;
        public static final int tv_search = 2131231293;
        public static final int tv_terms = 2131231294;
        public static final int tv_user_name = 2131231295;
        public static final int txt_bio = 2131231296;
        public static final int txt_name = 2131231297;
        public static final int version = 2131231303;
        public static final int viewpager = 2131231310;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_about = 2131427356;
        public static final int activity_auth = 2131427357;
        public static final int activity_main = 2131427358;
        public static final int activity_new_post = 2131427359;
        public static final int activity_profile_edit = 2131427360;
        public static final int activity_search_kavithai = 2131427361;
        public static final int activity_settings = 2131427362;
        public static final int activity_splash = 2131427363;
        public static final int activity_view_cat_kavithai = 2131427364;
        public static final int activity_view_kavithai = 2131427365;
        public static final int activity_view_people = 2131427366;
        public static final int ad_unified = 2131427367;
        public static final int ad_unified_category = 2131427368;
        public static final int dialog_add_comment = 2131427387;
        public static final int dialog_category_select = 2131427388;
        public static final int dialog_progress = 2131427389;
        public static final int fragment_contest = 2131427390;
        public static final int fragment_home = 2131427391;
        public static final int fragment_profile = 2131427392;
        public static final int fragment_profile_kavithai = 2131427393;
        public static final int fragment_search = 2131427394;
        public static final int list_category = 2131427395;
        public static final int list_category_select = 2131427396;
        public static final int list_comments = 2131427397;
        public static final int list_kavithai = 2131427398;
        public static final int list_more = 2131427399;
        public static final int list_people = 2131427400;
        public static final int place_holder_kavithai = 2131427455;
        public static final int place_holder_people = 2131427456;

        private layout() {
        }
    }

    public static final class menu {
        public static final int bottom_nav_menu = 2131492864;
        public static final int kavithai_list_menu = 2131492867;

        private menu() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131558400;
        public static final int ic_launcher_foreground = 2131558401;
        public static final int ic_launcher_round = 2131558402;

        private mipmap() {
        }
    }

    public static final class navigation {
        public static final int mobile_navigation = 2131623936;

        private navigation() {
        }
    }

    public static final class string {
        public static final int ad_attribution = 2131820571;
        public static final int admob_app_id = 2131820572;
        public static final int app_link = 2131820574;
        public static final int app_name = 2131820575;
        public static final int banner_contest = 2131820577;
        public static final int banner_view_kavithai = 2131820578;
        public static final int contest_terms = 2131820604;
        public static final int default_web_client_id = 2131820605;
        public static final int gcm_defaultSenderId = 2131820611;
        public static final int google_api_key = 2131820612;
        public static final int google_app_id = 2131820613;
        public static final int google_crash_reporting_api_key = 2131820614;
        public static final int google_storage_bucket = 2131820615;
        public static final int kavithai_app_open = 2131820619;
        public static final int kavithai_intestrial = 2131820620;
        public static final int native_category = 2131820693;
        public static final int native_home = 2131820694;
        public static final int native_view_category = 2131820695;
        public static final int project_id = 2131820710;

        private string() {
        }
    }

    public static final class style {
        public static final int DialogAnimation = 2131886352;
        public static final int FadeAnimation = 2131886354;
        public static final int PushUpAnimation = 2131886388;
        public static final int Theme_KaviKuil = 2131886616;
        public static final int Theme_KaviKuil_AdAttribution = 2131886617;
        public static final int challengeAnimation = 2131887140;
        public static final int coinAnimation = 2131887141;
        public static final int scoreAnimation = 2131887142;

        private style() {
        }
    }

    public static final class xml {
        public static final int backup_rules = 2132017152;
        public static final int data_extraction_rules = 2132017153;
        public static final int provider_paths = 2132017154;

        private xml() {
        }
    }
}
