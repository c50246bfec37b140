package kr.ai.autofarm;

public final class R {
    private R() {
    }

    public static final class color {
        public static int black = 2131034145;
        public static int gray = 2131034206;
        public static int ic_launcher_background = 2131034209;
        public static int md_theme_primary = 2131034806;
        public static int purple_200 = 2131034872;
        public static int purple_500 = 2131034873;
        public static int purple_700 = 2131034874;
        public static int red = 2131034875;
        public static int teal_200 = 2131034888;
        public static int teal_700 = 2131034889;
        public static int white = 2131034894;

        private color() {
        }
    }

    public static final class drawable {
        public static int btncancel_bg = 2131165314;
        public static int btnpause_bg = 2131165315;
        public static int btnstart_bg = 2131165316;
        public static int edittext_yellow_underline = 2131165322;
        public static int ic_edit = 2131165332;
        public static int ic_home = 2131165333;
        public static int ic_launcher_background = 2131165335;
        public static int ic_launcher_foreground = 2131165336;
        public static int ic_logout = 2131165337;
        public static int ic_mypage = 2131165345;
        public static int ic_record = 2131165346;
        public static int ic_record_48 = 2131165347;
        public static int ic_settings = 2131165349;
        public static int ic_update_available = 2131165350;
        public static int icon = 2131165351;
        public static int login_block_bg = 2131165352;
        public static int logo = 2131165353;
        public static int progress_circular_countdown = 2131165426;
        public static int sensor_block_bg = 2131165427;

        private drawable() {
        }
    }

    public static final class id {
        public static int action_logout = 2131230779;
        public static int action_save_or_cancel = 2131230785;
        public static int app_ver = 2131230797;
        public static int block_hb = 2131230809;
        public static int block_hu = 2131230810;
        public static int block_tb = 2131230811;
        public static int block_tt = 2131230812;
        public static int block_ub1 = 2131230813;
        public static int btnCancel = 2131230817;
        public static int btnLogin = 2131230818;
        public static int btnNavHome = 2131230819;
        public static int btnNavMypage = 2131230820;
        public static int btnNavRecord = 2131230821;
        public static int btnNavSettings = 2131230822;
        public static int btnPause = 2131230823;
        public static int btnStart = 2131230824;
        public static int btn_save_settings = 2131230825;
        public static int customBottomNav = 2131230857;
        public static int editPassword = 2131230889;
        public static int editPhone = 2131230890;
        public static int et_clr_hour_e = 2131230899;
        public static int et_clr_hour_s = 2131230900;
        public static int et_clr_month_e = 2131230901;
        public static int et_clr_month_s = 2131230902;
        public static int et_clr_time = 2131230903;
        public static int et_clr_uv = 2131230904;
        public static int et_dry_month_e = 2131230905;
        public static int et_dry_month_s = 2131230906;
        public static int et_dry_soil = 2131230907;
        public static int et_dry_time = 2131230908;
        public static int et_hold_time = 2131230909;
        public static int et_hot_month_e = 2131230910;
        public static int et_hot_month_s = 2131230911;
        public static int et_hot_temp = 2131230912;
        public static int et_hot_time = 2131230913;
        public static int et_ice_month_e = 2131230914;
        public static int et_ice_month_s = 2131230915;
        public static int et_ice_temp = 2131230916;
        public static int et_ice_time = 2131230917;
        public static int et_irrigation_count = 2131230918;
        public static int et_tank_volume = 2131230919;
        public static int et_valve_count = 2131230920;
        public static int layout_advanced_feature_details = 2131230973;
        public static int layout_clr_irrigation_details = 2131230974;
        public static int layout_dry_irrigation_details = 2131230975;
        public static int layout_hot_irrigation_details = 2131230976;
        public static int layout_ice_irrigation_details = 2131230977;
        public static int logoImage = 2131230986;
        public static int progressBarRefresh = 2131231094;
        public static int recyclerView = 2131231100;
        public static int settings_container = 2131231132;
        public static int swipeRefreshLayout = 2131231165;
        public static int switch_advanced_feature = 2131231166;
        public static int switch_clr_irrigation = 2131231167;
        public static int switch_dark_mode = 2131231168;
        public static int switch_dry_irrigation = 2131231169;
        public static int switch_hot_irrigation = 2131231170;
        public static int switch_ice_irrigation = 2131231171;
        public static int switch_notifications = 2131231172;
        public static int textAction = 2131231189;
        public static int textCommand = 2131231190;
        public static int textDuration = 2131231191;
        public static int textEventtime = 2131231193;
        public static int textFarmName = 2131231194;
        public static int textLabel = 2131231195;
        public static int textMax = 2131231196;
        public static int textMin = 2131231197;
        public static int textMode = 2131231198;
        public static int textRepeatcount = 2131231199;
        public static int textSensorLabel = 2131231200;
        public static int textSensorValue = 2131231201;
        public static int textSettingKey = 2131231202;
        public static int textSettingValue = 2131231203;
        public static int textTime = 2131231207;
        public static int textUpdatedTime = 2131231209;
        public static int textValue = 2131231210;
        public static int textValve_N = 2131231211;
        public static int toolbar = 2131231226;
        public static int toolbar_editSetting = 2131231227;
        public static int tv_app_ver = 2131231239;
        public static int tv_clr_hour_e = 2131231240;
        public static int tv_clr_hour_s = 2131231241;
        public static int tv_clr_month_e = 2131231242;
        public static int tv_clr_month_s = 2131231243;
        public static int tv_clr_time = 2131231244;
        public static int tv_clr_uv = 2131231245;
        public static int tv_csw_ver = 2131231246;
        public static int tv_detail_setting = 2131231247;
        public static int tv_dry_month_e = 2131231248;
        public static int tv_dry_month_s = 2131231249;
        public static int tv_dry_soil = 2131231250;
        public static int tv_dry_time = 2131231251;
        public static int tv_hold_time = 2131231252;
        public static int tv_hot_month_e = 2131231253;
        public static int tv_hot_month_s = 2131231254;
        public static int tv_hot_temp = 2131231255;
        public static int tv_hot_time = 2131231256;
        public static int tv_ice_month_e = 2131231257;
        public static int tv_ice_month_s = 2131231258;
        public static int tv_ice_temp = 2131231259;
        public static int tv_ice_time = 2131231260;
        public static int tv_irrigation_count = 2131231261;
        public static int tv_pl_code = 2131231262;
        public static int tv_public_ip = 2131231263;
        public static int tv_public_ip_update_date = 2131231264;
        public static int tv_record_date = 2131231265;
        public static int tv_tank_volume = 2131231266;
        public static int tv_valve_count = 2131231267;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_dashboard = 2131427356;
        public static int activity_edit_setting = 2131427357;
        public static int activity_login = 2131427358;
        public static int activity_my_page = 2131427359;
        public static int activity_record = 2131427360;
        public static int activity_setting = 2131427361;
        public static int item_irrigation_log = 2131427380;
        public static int item_label_value = 2131427381;
        public static int item_setting = 2131427382;
        public static int sensor_block = 2131427443;
        public static int test = 2131427445;

        private layout() {
        }
    }

    public static final class menu {
        public static int dashboard_menu = 2131558400;
        public static int menu_edit_settings = 2131558401;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_foreground = 2131623937;
        public static int ic_launcher_round = 2131623938;

        private mipmap() {
        }
    }

    public static final class string {
        public static int act_mon = 2131755035;
        public static int act_time = 2131755036;
        public static int app_name = 2131755038;
        public static int clr_irr = 2131755059;
        public static int cw_ver = 2131755060;
        public static int daily_sum_format = 2131755061;
        public static int dry_irr = 2131755065;
        public static int end_time = 2131755066;
        public static int hor_irr = 2131755073;
        public static int humi_act = 2131755074;
        public static int ice_irr = 2131755075;
        public static int irr_going = 2131755079;
        public static int irr_time = 2131755080;
        public static int label_hb = 2131755082;
        public static int label_hu = 2131755083;
        public static int label_tb = 2131755084;
        public static int label_tt = 2131755085;
        public static int label_ub1 = 2131755086;
        public static int max_format = 2131755182;
        public static int max_percent_format = 2131755183;
        public static int min_e = 2131755184;
        public static int min_format = 2131755185;
        public static int min_percent_format = 2131755186;
        public static int mon = 2131755187;
        public static int monthly_sum_format = 2131755188;
        public static int name = 2131755251;
        public static int nov = 2131755254;
        public static int phone_no = 2131755260;
        public static int pip = 2131755261;
        public static int pip_update = 2131755262;
        public static int plname_format = 2131755263;
        public static int reg_date = 2131755266;
        public static int start_time = 2131755274;
        public static int system_info = 2131755280;
        public static int system_name = 2131755281;
        public static int tank = 2131755283;
        public static int tank_time = 2131755284;
        public static int temp_act = 2131755285;
        public static int updated_time = 2131755289;
        public static int updated_time_format = 2131755290;
        public static int uv = 2131755291;
        public static int val_info = 2131755292;
        public static int value_percent_format = 2131755293;
        public static int value_temp_format = 2131755294;
        public static int vc_ver = 2131755295;

        private string() {
        }
    }

    public static final class style {
        public static int Divider = 2131820835;
        public static int SensorBlock = 2131820891;
        public static int SensorLabel = 2131820892;
        public static int SensorValue = 2131820893;
        public static int Theme_Autofarm = 2131821098;
        public static int ToolbarTheme = 2131821293;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131951616;
        public static int data_extraction_rules = 2131951617;
        public static int network_security_config = 2131951618;
        public static int provider_paths = 2131951619;

        private xml() {
        }
    }
}
