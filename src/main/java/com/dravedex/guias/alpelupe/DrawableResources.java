/*
 * Holds 236 named int constants and nothing else: no methods, no mutable fields and no instance
 * state. Each constant is public static final with a literal initializer, so it is a compile-time
 * constant. Other classes copy its value into their own bytecode and can use it as a switch case
 * label, which means a value changed here reaches a caller only after that caller is recompiled.
 * The values climb by exactly one from line to line, from 2131165190 to 2131165425, and the names
 * run in alphabetical order, so no two constants share a value. Callers read them directly as
 * DrawableResources.name, with no setup call needed first.
 */
package com.dravedex.guias.alpelupe;

/**
 * Declared final, so no subclass can add or shadow constants. There is no explicit constructor, so
 * Java supplies a public no-argument one, but an instance would carry no state: every member is
 * static.
 */
public final class DrawableResources {
    public static final int abc_ab_share_pack_mtrl_alpha = 2131165190;
    public static final int abc_action_bar_item_background_material = 2131165191;
    public static final int abc_btn_borderless_material = 2131165192;
    public static final int abc_btn_check_material = 2131165193;
    public static final int abc_btn_check_material_anim = 2131165194;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131165195;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131165196;
    public static final int abc_btn_colored_material = 2131165197;
    public static final int abc_btn_default_mtrl_shape = 2131165198;
    public static final int abc_btn_radio_material = 2131165199;
    public static final int abc_btn_radio_material_anim = 2131165200;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131165201;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131165202;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165203;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165204;
    public static final int abc_cab_background_internal_bg = 2131165205;
    public static final int abc_cab_background_top_material = 2131165206;
    public static final int abc_cab_background_top_mtrl_alpha = 2131165207;
    public static final int abc_control_background_material = 2131165208;
    public static final int abc_dialog_material_background = 2131165209;
    public static final int abc_edit_text_material = 2131165210;
    public static final int abc_ic_ab_back_material = 2131165211;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131165212;
    public static final int abc_ic_clear_material = 2131165213;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131165214;
    public static final int abc_ic_go_search_api_material = 2131165215;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131165216;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131165217;
    public static final int abc_ic_menu_overflow_material = 2131165218;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131165219;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131165220;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131165221;
    public static final int abc_ic_search_api_material = 2131165222;
    public static final int abc_ic_star_black_16dp = 2131165223;
    public static final int abc_ic_star_black_36dp = 2131165224;
    public static final int abc_ic_star_black_48dp = 2131165225;
    public static final int abc_ic_star_half_black_16dp = 2131165226;
    public static final int abc_ic_star_half_black_36dp = 2131165227;
    public static final int abc_ic_star_half_black_48dp = 2131165228;
    public static final int abc_ic_voice_search_api_material = 2131165229;
    public static final int abc_item_background_holo_dark = 2131165230;
    public static final int abc_item_background_holo_light = 2131165231;
    public static final int abc_list_divider_material = 2131165232;
    public static final int abc_list_divider_mtrl_alpha = 2131165233;
    public static final int abc_list_focused_holo = 2131165234;
    public static final int abc_list_longpressed_holo = 2131165235;
    public static final int abc_list_pressed_holo_dark = 2131165236;
    public static final int abc_list_pressed_holo_light = 2131165237;
    public static final int abc_list_selector_background_transition_holo_dark = 2131165238;
    public static final int abc_list_selector_background_transition_holo_light = 2131165239;
    public static final int abc_list_selector_disabled_holo_dark = 2131165240;
    public static final int abc_list_selector_disabled_holo_light = 2131165241;
    public static final int abc_list_selector_holo_dark = 2131165242;
    public static final int abc_list_selector_holo_light = 2131165243;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131165244;
    public static final int abc_popup_background_mtrl_mult = 2131165245;
    public static final int abc_ratingbar_indicator_material = 2131165246;
    public static final int abc_ratingbar_material = 2131165247;
    public static final int abc_ratingbar_small_material = 2131165248;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131165249;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165250;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165251;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131165252;
    public static final int abc_scrubber_track_mtrl_alpha = 2131165253;
    public static final int abc_seekbar_thumb_material = 2131165254;
    public static final int abc_seekbar_tick_mark_material = 2131165255;
    public static final int abc_seekbar_track_material = 2131165256;
    public static final int abc_spinner_mtrl_am_alpha = 2131165257;
    public static final int abc_spinner_textfield_background_material = 2131165258;
    public static final int abc_switch_thumb_material = 2131165259;
    public static final int abc_switch_track_mtrl_alpha = 2131165260;
    public static final int abc_tab_indicator_material = 2131165261;
    public static final int abc_tab_indicator_mtrl_alpha = 2131165262;
    public static final int abc_text_cursor_material = 2131165263;
    public static final int abc_text_select_handle_left_mtrl_dark = 2131165264;
    public static final int abc_text_select_handle_left_mtrl_light = 2131165265;
    public static final int abc_text_select_handle_middle_mtrl_dark = 2131165266;
    public static final int abc_text_select_handle_middle_mtrl_light = 2131165267;
    public static final int abc_text_select_handle_right_mtrl_dark = 2131165268;
    public static final int abc_text_select_handle_right_mtrl_light = 2131165269;
    public static final int abc_textfield_activated_mtrl_alpha = 2131165270;
    public static final int abc_textfield_default_mtrl_alpha = 2131165271;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131165272;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131165273;
    public static final int abc_textfield_search_material = 2131165274;
    public static final int abc_vector_test = 2131165275;
    /**
     * These two activity_ constants hold 2131165276 and 2131165277, one past the end of the abc_
     * block. They go on counting from it.
     */
    public static final int activity_categoria_sel = 2131165276;
    public static final int activity_splash = 2131165277;
    /**
     * avd_hide_password and avd_show_password are neighbours at 2131165278 and 2131165279,
     * following the alphabetical order of their names.
     */
    public static final int avd_hide_password = 2131165278;
    public static final int avd_show_password = 2131165279;
    /**
     * The b_ block spans 2131165280 to 2131165298, 19 constants. b_favorito (2131165282) and
     * b_favorito_no (2131165283) are separate constants, so code showing one or the other chooses
     * between two values by name.
     */
    public static final int b_email = 2131165280;
    public static final int b_facebook = 2131165281;
    public static final int b_favorito = 2131165282;
    public static final int b_favorito_no = 2131165283;
    public static final int b_gmaps = 2131165284;
    /**
     * The six b_main_ constants run 2131165285 through 2131165290. Any switch that routes on them
     * gets six distinct case labels, because no two values repeat.
     */
    public static final int b_main_descubre = 2131165285;
    public static final int b_main_favoritos = 2131165286;
    public static final int b_main_mapa = 2131165287;
    public static final int b_main_mas = 2131165288;
    public static final int b_main_nosotros = 2131165289;
    public static final int b_main_qr = 2131165290;
    /**
     * The _no and _si pair differs by one, 2131165291 against 2131165292. Both are plain
     * constants, and this class defines no rule that links one to the other.
     */
    public static final int b_map_favoritos_no = 2131165291;
    public static final int b_map_favoritos_si = 2131165292;
    public static final int b_mapa_mapa = 2131165293;
    public static final int b_mapa_tierra = 2131165294;
    public static final int b_phone = 2131165295;
    public static final int b_tripadvisor = 2131165296;
    public static final int b_web = 2131165297;
    public static final int b_whatsapp = 2131165298;
    /**
     * The three background_ constants hold 2131165299 to 2131165301. background_qr comes last
     * because its name sorts after the two background_linear_ ones.
     */
    public static final int background_linear_trans = 2131165299;
    public static final int background_linear_trans_pie = 2131165300;
    public static final int background_qr = 2131165301;
    /**
     * The btn_ block has eight constants, 2131165302 to 2131165309. Its names pair a checked or
     * unchecked state with a transition between them, and each state and each transition has its
     * own value.
     */
    public static final int btn_checkbox_checked_mtrl = 2131165302;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131165303;
    public static final int btn_checkbox_unchecked_mtrl = 2131165304;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131165305;
    public static final int btn_radio_off_mtrl = 2131165306;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131165307;
    public static final int btn_radio_on_mtrl = 2131165308;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131165309;
    /**
     * cb_categoria_sel_no is 2131165310 and cb_categoria_sel_si is 2131165311. Any code that
     * switches between them by state needs both values, since neither can be derived from the
     * other through this class.
     */
    public static final int cb_categoria_sel_no = 2131165310;
    public static final int cb_categoria_sel_si = 2131165311;
    /**
     * code_off (2131165312) and code_on (2131165313) are distinct from im_code_off and im_code_on
     * further down (2131165376 and 2131165377). Names that are alike still give different values.
     */
    public static final int code_off = 2131165312;
    public static final int code_on = 2131165313;
    /**
     * The common_ block holds 19 constants, 2131165314 to 2131165332. Within it, each dark or
     * light variant comes with focused, normal and normal_background forms, and every one of those
     * forms has its own value.
     */
    public static final int common_full_open_on_phone = 2131165314;
    public static final int common_google_signin_btn_icon_dark = 2131165315;
    public static final int common_google_signin_btn_icon_dark_focused = 2131165316;
    public static final int common_google_signin_btn_icon_dark_normal = 2131165317;
    public static final int common_google_signin_btn_icon_dark_normal_background = 2131165318;
    public static final int common_google_signin_btn_icon_disabled = 2131165319;
    public static final int common_google_signin_btn_icon_light = 2131165320;
    public static final int common_google_signin_btn_icon_light_focused = 2131165321;
    public static final int common_google_signin_btn_icon_light_normal = 2131165322;
    public static final int common_google_signin_btn_icon_light_normal_background = 2131165323;
    public static final int common_google_signin_btn_text_dark = 2131165324;
    public static final int common_google_signin_btn_text_dark_focused = 2131165325;
    public static final int common_google_signin_btn_text_dark_normal = 2131165326;
    public static final int common_google_signin_btn_text_dark_normal_background = 2131165327;
    public static final int common_google_signin_btn_text_disabled = 2131165328;
    public static final int common_google_signin_btn_text_light = 2131165329;
    public static final int common_google_signin_btn_text_light_focused = 2131165330;
    public static final int common_google_signin_btn_text_light_normal = 2131165331;
    public static final int common_google_signin_btn_text_light_normal_background = 2131165332;
    /**
     * The ten control_ constants run 2131165333 to 2131165342. control_button_square_go is
     * 2131165339 and control_button_square_go_new is 2131165340, so the newer-named one does not
     * replace the other.
     */
    public static final int control_button_circle_gray = 2131165333;
    public static final int control_button_circle_green = 2131165334;
    public static final int control_button_circle_trans = 2131165335;
    public static final int control_button_code = 2131165336;
    public static final int control_button_square_appgeneral = 2131165337;
    public static final int control_button_square_call = 2131165338;
    public static final int control_button_square_go = 2131165339;
    public static final int control_button_square_go_new = 2131165340;
    public static final int control_button_square_trans = 2131165341;
    public static final int control_edittext_qr_code = 2131165342;
    /**
     * The six design_ constants span 2131165343 to 2131165348, ending where go_button begins at
     * 2131165349.
     */
    public static final int design_bottom_navigation_item_background = 2131165343;
    public static final int design_fab_background = 2131165344;
    public static final int design_ic_visibility = 2131165345;
    public static final int design_ic_visibility_off = 2131165346;
    public static final int design_password_eye = 2131165347;
    public static final int design_snackbar_background = 2131165348;
    /**
     * go_button stands alone at 2131165349, with no prefix shared by any other constant here.
     */
    public static final int go_button = 2131165349;
    /**
     * The two googleg_ constants, 2131165350 and 2131165351, differ only in the disabled or
     * standard part of their names.
     */
    public static final int googleg_disabled_color_18 = 2131165350;
    public static final int googleg_standard_color_18 = 2131165351;
    /**
     * The ic_ block holds 23 constants, 2131165352 to 2131165374. It keeps going past ic_mapa and
     * ic_menu into ic_mtrl_, ic_salir and ic_search, all in one unbroken run.
     */
    public static final int ic_call_white_24dp = 2131165352;
    public static final int ic_directions_black_24dp = 2131165353;
    public static final int ic_filter_black_24dp = 2131165354;
    public static final int ic_filter_outline_white_24dp = 2131165355;
    public static final int ic_info_outline_black_24dp = 2131165356;
    public static final int ic_launcher_background = 2131165357;
    public static final int ic_logo_min = 2131165358;
    public static final int ic_map_black_24dp = 2131165359;
    /**
     * ic_mapa_abajo (2131165360) sorts before ic_mapa_arriba (2131165361) by name, so the value
     * order follows the alphabet, not any up or down meaning.
     */
    public static final int ic_mapa_abajo = 2131165360;
    public static final int ic_mapa_arriba = 2131165361;
    /**
     * The seven ic_menu_back constants run 2131165362 to 2131165368. Code that needs a different
     * back image per screen picks among seven distinct values.
     */
    public static final int ic_menu_back = 2131165362;
    public static final int ic_menu_back_articulo = 2131165363;
    public static final int ic_menu_back_articulos = 2131165364;
    public static final int ic_menu_back_explora = 2131165365;
    public static final int ic_menu_back_favoritos = 2131165366;
    public static final int ic_menu_back_mapa = 2131165367;
    public static final int ic_menu_back_nosotros = 2131165368;
    public static final int ic_menu_white_24dp = 2131165369;
    public static final int ic_mtrl_chip_checked_black = 2131165370;
    public static final int ic_mtrl_chip_checked_circle = 2131165371;
    public static final int ic_mtrl_chip_close_circle = 2131165372;
    public static final int ic_salir = 2131165373;
    public static final int ic_search_black_24dp = 2131165374;
    /**
     * The im_ block also has 23 constants, 2131165375 through 2131165397, which is 2131165375 plus
     * 22.
     */
    public static final int im_acercade_logo = 2131165375;
    public static final int im_code_off = 2131165376;
    public static final int im_code_on = 2131165377;
    public static final int im_descubre = 2131165378;
    public static final int im_descubre_top = 2131165379;
    public static final int im_explora_misfavoritos = 2131165380;
    /**
     * The three im_load_ constants, 2131165381 to 2131165383, come in fail, loading, void order
     * because their names sort that way.
     */
    public static final int im_load_fail = 2131165381;
    public static final int im_load_loading = 2131165382;
    public static final int im_load_void = 2131165383;
    public static final int im_main_powered = 2131165384;
    public static final int im_nosotros_top = 2131165385;
    public static final int im_qr_logo = 2131165386;
    /**
     * im_route_end (2131165387) comes before im_route_start (2131165389) because the names sort
     * that way. Their values say nothing about which one is used first.
     */
    public static final int im_route_end = 2131165387;
    public static final int im_route_ribbon = 2131165388;
    public static final int im_route_start = 2131165389;
    public static final int im_splash = 2131165390;
    public static final int im_sticker = 2131165391;
    /**
     * The six im_verde_ constants span 2131165392 to 2131165397. Within them, favorito_no and
     * favorito_si are 2131165393 and 2131165394.
     */
    public static final int im_verde_compartir = 2131165392;
    public static final int im_verde_favorito_no = 2131165393;
    public static final int im_verde_favorito_si = 2131165394;
    public static final int im_verde_fotos = 2131165395;
    public static final int im_verde_llamar = 2131165396;
    public static final int im_verde_mapa = 2131165397;
    /**
     * mapa is 2131165398, and mapa_1 through mapa_5 follow it directly. For the values shown,
     * mapa_N equals mapa plus N, so mapa_3 is 2131165398 + 3 = 2131165401. Code that relies on
     * that sum depends on the current values staying as they are.
     */
    public static final int mapa = 2131165398;
    public static final int mapa_1 = 2131165399;
    public static final int mapa_2 = 2131165400;
    public static final int mapa_3 = 2131165401;
    public static final int mapa_4 = 2131165402;
    public static final int mapa_5 = 2131165403;
    /**
     * The two mtrl_ constants, 2131165404 and 2131165405, come right after mapa_5. They are
     * unrelated to the ic_mtrl_ constants at 2131165370 to 2131165372.
     */
    public static final int mtrl_snackbar_background = 2131165404;
    public static final int mtrl_tabs_default_indicator = 2131165405;
    /**
     * myrect (2131165406) and navigation_empty_icon (2131165407) each stand alone, with values
     * that simply continue the count.
     */
    public static final int myrect = 2131165406;
    public static final int navigation_empty_icon = 2131165407;
    /**
     * The notification_ block holds eleven constants, 2131165408 to 2131165418.
     * notify_panel_notification_icon_bg follows at 2131165419 because notify_ sorts after
     * notification_.
     */
    public static final int notification_action_background = 2131165408;
    public static final int notification_bg = 2131165409;
    public static final int notification_bg_low = 2131165410;
    public static final int notification_bg_low_normal = 2131165411;
    public static final int notification_bg_low_pressed = 2131165412;
    public static final int notification_bg_normal = 2131165413;
    public static final int notification_bg_normal_pressed = 2131165414;
    public static final int notification_icon_background = 2131165415;
    public static final int notification_template_icon_bg = 2131165416;
    public static final int notification_template_icon_low_bg = 2131165417;
    public static final int notification_tile_bg = 2131165418;
    public static final int notify_panel_notification_icon_bg = 2131165419;
    /**
     * progress_dialog is 2131165420. It sits between the notify_ constant and the shape_ block
     * because of where its name falls in the alphabet.
     */
    public static final int progress_dialog = 2131165420;
    /**
     * The three shape_ constants hold 2131165421 to 2131165423. shape_triangle is last because its
     * name sorts after the two shape_circle_ names.
     */
    public static final int shape_circle_trans = 2131165421;
    public static final int shape_circle_white = 2131165422;
    public static final int shape_triangle = 2131165423;
    /**
     * The tooltip_ pair, 2131165424 and 2131165425, closes the class. tooltip_frame_light holds
     * the largest value, 2131165190 + 235 = 2131165425, which is 236 constants counted from the
     * first.
     */
    public static final int tooltip_frame_dark = 2131165424;
    public static final int tooltip_frame_light = 2131165425;
}
