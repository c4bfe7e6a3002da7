/*
 * Holds named int constants and no behaviour. Most are compile-time constants given a value at
 * their declaration. The eleven declared without a value are blank finals, each assigned once in
 * the static block at the end. That makes them ordinary static fields that are read at run time
 * rather than copied into callers.
 */
package app.res.ids;

/**
 * Declares no constructor, so Java supplies a public no-argument one, though an instance carries
 * no state.
 */
public final class ResourceIds {

    /**
     * A static final int with a constant initializer is a compile-time constant. javac copies its
     * value into every class that reads it, so a changed value only reaches callers that are
     * recompiled. Such fields can also serve as switch case labels.
     */
    public static final int accelerate = 2131230731;
    public static final int accessibility_action_clickable_span = 2131230732;
    /**
     * The numbered names are ordered as strings, so _10 to _19 come between _1 and _2. From
     * accelerate at 2131230731 to _9 at 2131230764, each line is one more than the line before.
     */
    public static final int accessibility_custom_action_0 = 2131230733;
    public static final int accessibility_custom_action_1 = 2131230734;
    public static final int accessibility_custom_action_10 = 2131230735;
    public static final int accessibility_custom_action_11 = 2131230736;
    public static final int accessibility_custom_action_12 = 2131230737;
    public static final int accessibility_custom_action_13 = 2131230738;
    public static final int accessibility_custom_action_14 = 2131230739;
    public static final int accessibility_custom_action_15 = 2131230740;
    public static final int accessibility_custom_action_16 = 2131230741;
    public static final int accessibility_custom_action_17 = 2131230742;
    public static final int accessibility_custom_action_18 = 2131230743;
    public static final int accessibility_custom_action_19 = 2131230744;
    public static final int accessibility_custom_action_2 = 2131230745;
    public static final int accessibility_custom_action_20 = 2131230746;
    public static final int accessibility_custom_action_21 = 2131230747;
    public static final int accessibility_custom_action_22 = 2131230748;
    public static final int accessibility_custom_action_23 = 2131230749;
    public static final int accessibility_custom_action_24 = 2131230750;
    public static final int accessibility_custom_action_25 = 2131230751;
    public static final int accessibility_custom_action_26 = 2131230752;
    public static final int accessibility_custom_action_27 = 2131230753;
    public static final int accessibility_custom_action_28 = 2131230754;
    public static final int accessibility_custom_action_29 = 2131230755;
    public static final int accessibility_custom_action_3 = 2131230756;
    public static final int accessibility_custom_action_30 = 2131230757;
    public static final int accessibility_custom_action_31 = 2131230758;
    public static final int accessibility_custom_action_4 = 2131230759;
    public static final int accessibility_custom_action_5 = 2131230760;
    public static final int accessibility_custom_action_6 = 2131230761;
    public static final int accessibility_custom_action_7 = 2131230762;
    public static final int accessibility_custom_action_8 = 2131230763;
    public static final int accessibility_custom_action_9 = 2131230764;

    /**
     * Resumes at 2131230767, two past the previous block, and again rises by one per line through
     * actions at 2131230785.
     */
    public static final int action0 = 2131230767;
    public static final int action_bar = 2131230768;
    public static final int action_bar_activity_content = 2131230769;
    public static final int action_bar_container = 2131230770;
    public static final int action_bar_root = 2131230771;
    public static final int action_bar_spinner = 2131230772;
    public static final int action_bar_subtitle = 2131230773;
    public static final int action_bar_title = 2131230774;
    public static final int action_container = 2131230775;
    public static final int action_context_bar = 2131230776;
    public static final int action_divider = 2131230777;
    public static final int action_image = 2131230778;
    public static final int action_menu_divider = 2131230779;
    public static final int action_menu_presenter = 2131230780;
    public static final int action_mode_bar = 2131230781;
    public static final int action_mode_bar_stub = 2131230782;
    public static final int action_mode_close_button = 2131230783;
    public static final int action_text = 2131230784;
    public static final int actions = 2131230785;

    /**
     * These three continue that count: 2131230786, 2131230787 and 2131230788.
     */
    public static final int activity_chooser_view_content = 2131230786;
    public static final int add = 2131230787;
    public static final int alertTitle = 2131230788;

    /**
     * From here on, neighbouring values leave gaps, so a name's position in the list does not give
     * its value.
     */
    public static final int anticipate = 2131230791;
    public static final int asConfigured = 2131230795;
    public static final int async = 2131230796;
    public static final int blocking = 2131230808;
    public static final int bottom = 2131230809;
    public static final int bounce = 2131230817;
    /**
     * A blank final with no value here is not a compile-time constant and cannot be a case label.
     * Reading it from another class goes through class initialization, which runs the static block
     * first. Its value is set in that block.
     */
    public static final int btn_back;
    public static final int btn_close;
    public static final int button_cancel;
    public static final int button_confirm;
    public static final int buttonPanel = 2131230838;
    public static final int cancel_action = 2131230841;
    public static final int checkbox = 2131230853;
    public static final int checked = 2131230854;
    public static final int chronometer = 2131230860;
    public static final int content = 2131230876;
    public static final int contentPanel = 2131230877;
    public static final int cos = 2131230880;
    public static final int custom = 2131230882;
    public static final int customPanel = 2131230883;
    public static final int decelerate = 2131230890;
    public static final int decor_content_parent = 2131230891;
    public static final int default_activity_button = 2131230892;
    public static final int deltaRelative = 2131230893;
    public static final int dialog_button = 2131230899;
    public static final int divider;
    public static final int dragDown = 2131230908;
    public static final int dragLeft = 2131230909;
    public static final int dragRight = 2131230910;
    public static final int dragUp = 2131230911;
    public static final int easeIn = 2131230913;
    public static final int easeInOut = 2131230914;
    public static final int easeOut = 2131230915;
    public static final int edit_query = 2131230917;
    public static final int end = 2131230920;
    public static final int end_padder = 2131230921;
    public static final int expand_activities_button = 2131230926;
    public static final int expanded_menu = 2131230927;
    public static final int flip = 2131230944;
    public static final int forever = 2131230946;
    public static final int gone = 2131230952;
    public static final int group_divider = 2131230953;
    public static final int home = 2131230957;
    public static final int icon = 2131230959;
    public static final int icon_group = 2131230960;
    public static final int image = 2131230963;
    public static final int info = 2131230972;
    public static final int invisible = 2131230978;
    public static final int italic = 2131230979;
    public static final int item_touch_helper_previous_elevation = 2131230983;
    public static final int jumpToEnd = 2131230985;
    public static final int jumpToStart = 2131230986;
    public static final int left = 2131230990;
    public static final int line1 = 2131230992;
    public static final int line3 = 2131230993;
    public static final int linear = 2131230997;
    public static final int listMode = 2131230998;
    public static final int list_item = 2131230999;
    public static final int media_actions = 2131231017;
    public static final int message = 2131231018;
    public static final int multiply = 2131231053;
    public static final int none = 2131231065;
    public static final int normal = 2131231066;
    public static final int notification_background = 2131231069;
    public static final int notification_main_column = 2131231070;
    public static final int notification_main_column_container = 2131231071;
    public static final int off = 2131231074;
    public static final int on = 2131231075;
    public static final int packed = 2131231080;
    public static final int parent = 2131231082;
    public static final int parentPanel = 2131231083;
    public static final int parentRelative = 2131231084;
    public static final int path = 2131231087;
    public static final int pathRelative = 2131231088;
    public static final int percent = 2131231094;
    public static final int position = 2131231100;
    public static final int progress_circular = 2131231101;
    public static final int progress_horizontal = 2131231102;
    public static final int radio = 2131231108;
    public static final int rectangles = 2131231110;
    public static final int reverseSawtooth = 2131231114;
    public static final int right = 2131231115;
    public static final int right_icon = 2131231117;
    public static final int right_side = 2131231118;
    public static final int sawtooth = 2131231127;
    public static final int screen = 2131231129;
    public static final int scrollIndicatorDown = 2131231131;
    public static final int scrollIndicatorUp = 2131231132;
    public static final int scrollView = 2131231133;
    public static final int search_badge = 2131231136;
    public static final int search_bar = 2131231137;
    public static final int search_button = 2131231138;
    public static final int search_close_btn = 2131231139;
    public static final int search_edit_frame = 2131231140;
    public static final int search_go_btn = 2131231141;
    public static final int search_mag_icon = 2131231142;
    public static final int search_plate = 2131231143;
    public static final int search_src_text = 2131231144;
    public static final int search_voice_btn = 2131231145;
    public static final int select_dialog_listview = 2131231147;
    public static final int shortcut = 2131231159;
    public static final int sin = 2131231167;
    public static final int spacer = 2131231185;
    public static final int spline = 2131231186;
    public static final int split_action_bar = 2131231187;
    public static final int spread = 2131231188;
    public static final int spread_inside = 2131231189;
    public static final int square = 2131231190;
    public static final int src_atop = 2131231191;
    public static final int src_in = 2131231192;
    public static final int src_over = 2131231193;
    public static final int standard = 2131231194;
    public static final int start = 2131231195;
    public static final int startHorizontal = 2131231196;
    public static final int startVertical = 2131231197;
    public static final int status_bar_latest_event_content = 2131231199;
    /**
     * Gets 2131231200 in the static block, one above status_bar_latest_event_content.
     */
    public static final int statusbarutil_fake_status_bar_view;

    public static final int statusbarutil_translucent_view;
    public static final int submenuarrow = 2131231205;
    public static final int submit_area = 2131231206;

    public static final int tabMode = 2131231209;
    public static final int tag_accessibility_actions = 2131231210;
    public static final int tag_accessibility_clickable_spans = 2131231211;
    public static final int tag_accessibility_heading = 2131231212;
    public static final int tag_accessibility_pane_title = 2131231213;
    public static final int tag_screen_reader_focusable = 2131231214;
    public static final int tag_transition_group = 2131231215;
    public static final int tag_unhandled_key_event_manager = 2131231216;
    public static final int tag_unhandled_key_listeners = 2131231217;

    /**
     * Assigned 2131231219 in the static block, one above tenpay_loading_bar on the next line,
     * though it is declared first.
     */
    public static final int tenpay_progress_txt;
    public static final int tenpay_loading_bar = 2131231218;

    public static final int text = 2131231222;
    public static final int text2 = 2131231223;
    public static final int textSpacerNoButtons = 2131231225;
    public static final int textSpacerNoTitle = 2131231226;
    public static final int text_msg;
    public static final int time = 2131231237;
    public static final int title;
    public static final int titleDividerNoCustom = 2131231239;
    public static final int title_template = 2131231242;
    public static final int toggle = 2131231244;
    public static final int top = 2131231245;
    public static final int topPanel = 2131231246;
    public static final int transitionToEnd = 2131231250;
    public static final int transitionToStart = 2131231251;
    public static final int triangle = 2131231257;
    public static final int unchecked = 2131231286;
    public static final int uniform = 2131231287;
    public static final int up = 2131231289;
    public static final int webview;
    public static final int wrap_content = 2131231303;
    /**
     * Declared after wrap_content though its value is one lower; declaration order has no effect
     * on constant values.
     */
    public static final int wrap = 2131231302;

    static {
        // btn_back and btn_close get 2131230818 and 2131230819, the two numbers after bounce.
        btn_back = 2131230818;
        btn_close = 2131230819;
        button_cancel = 2131230839;
        button_confirm = 2131230840;
        divider = 2131230906;
        statusbarutil_fake_status_bar_view = 2131231200;
        statusbarutil_translucent_view = 2131231201;
        tenpay_progress_txt = 2131231219;
        text_msg = 2131231230;
        title = 2131231238;
        webview = 2131231299;
    }
}
