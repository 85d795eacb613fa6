/*
 * Loads the game's images into static textures and builds named regions from them, which drawing
 * code reads directly through public fields. CreateTextures first creates nine textures from image
 * assets and then builds every region from them, so each region depends on its texture having been
 * assigned earlier in the same method. reload later reloads those same nine textures in place
 * while isLoaded is false, then sets the flag, and leaves the region objects as they were. The
 * texture fields have no access modifier, so classes outside this package reach images only
 * through the regions.
 */
package com.bravatro.makarov_game;

import com.bravatro.gameframework.IGame;
import com.bravatro.gameframework.gl.Texture;
import com.bravatro.gameframework.gl.TextureRegion;

public class TextureManager {

	static Texture font;
	public static TextureRegion tex_region_font_comic;
	
	static Texture game_background;
	public static TextureRegion tex_region_game_background;
	
	/**
	 * Not every region named tex_region_menu_ comes from these two textures: the weapon buttons
	 * are cut from results_tex_map, and tex_region_menu_info_bckgrnd comes from info_tex_map.
	 */
	static Texture menu_background;
	static Texture menu_tex_map;
	public static TextureRegion tex_region_menu_background;
	public static TextureRegion tex_region_menu_calibration_x_axis;
	public static TextureRegion tex_region_menu_calibration_y_axis;
	public static TextureRegion tex_region_menu_exit;
	public static TextureRegion tex_region_menu_next;
	public static TextureRegion tex_region_menu_resume;
	public static TextureRegion tex_region_menu_ok;
	public static TextureRegion tex_region_menu_not_ok;
	public static TextureRegion tex_region_menu_restart;
	public static TextureRegion tex_region_menu_settings;
	public static TextureRegion tex_region_menu_records;
	public static TextureRegion tex_region_menu_info;
	public static TextureRegion tex_region_menu_info_bckgrnd;
	public static TextureRegion tex_region_menu_ak74_btn;
	public static TextureRegion tex_region_menu_ak3d_btn;
	public static TextureRegion tex_region_menu_rpk74_btn;
	public static TextureRegion tex_region_menu_svd_btn;
	public static TextureRegion tex_region_menu_pkm_btn;
	public static TextureRegion tex_region_menu_tt_btn;
	public static TextureRegion tex_region_menu_btn_gray;
	public static TextureRegion tex_region_menu_btn_firing;
	public static TextureRegion tex_region_menu_btn_assembling;
	public static TextureRegion tex_region_menu_btn_disassembling;
	public static TextureRegion tex_region_menu_btn_disassembling_assembling;
	public static TextureRegion tex_region_menu_btn_plus1;
	public static TextureRegion tex_region_menu_background_transparent_black;
	public static TextureRegion tex_region_touch_help;
	
	
	/**
	 * Most pm regions come from pm_tex_map1; tex_region_pm_bullet_box and tex_region_pm_rama use
	 * pm_tex_map2, while both pruzina regions and tex_region_pm_flame use pm_tex_map3.
	 */
	static Texture pm_tex_map1;
	static Texture pm_tex_map2;
	static Texture pm_tex_map3;
	// zatvor
	public static TextureRegion tex_region_pm_zatvor;
	public static TextureRegion tex_region_pm_flame;
	public static TextureRegion tex_region_pm_zaderzhka_up;
	public static TextureRegion tex_region_pm_zaderzhka_down;
	public static TextureRegion tex_region_pm_kurok;
	// magazin
	public static TextureRegion tex_region_pm_magazin_up;
	public static TextureRegion tex_region_pm_magazin_down;
	public static TextureRegion tex_region_pm_magazin_bullet;
	public static TextureRegion tex_region_pm_magazin_spring;
	public static TextureRegion tex_region_pm_magazin_pusher;
	
	public static TextureRegion tex_region_pm_bullet;
	public static TextureRegion tex_region_pm_bullet_box;
	public static TextureRegion tex_region_pm_shell;
	public static TextureRegion tex_region_pm_zashyolka;
	public static TextureRegion tex_region_pm_predohranitel;
	public static TextureRegion tex_region_pm_pruzina_up;
	public static TextureRegion tex_region_pm_pruzina_down;
	public static TextureRegion tex_region_pm_rama;
	public static TextureRegion tex_region_pm_rychag;
	public static TextureRegion tex_region_pm_skoba;
	public static TextureRegion tex_region_pm_tyaga;
	public static TextureRegion tex_region_pm_kryuchok;
	public static TextureRegion tex_region_pm_sheptalo;
	
	/**
	 * Shared by the result-screen regions and the menu's six weapon buttons, so editing this image
	 * affects both screens.
	 */
	static Texture results_tex_map;
	public static TextureRegion tex_region_results_no;
	public static TextureRegion tex_region_results_bad;
	public static TextureRegion tex_region_results_bad_small;
	public static TextureRegion tex_region_results_bronze_small;
	public static TextureRegion tex_region_results_silver_small;
	public static TextureRegion tex_region_results_gold_small;
	public static TextureRegion tex_region_results_bronze;
	public static TextureRegion tex_region_results_silver;
	public static TextureRegion tex_region_results_gold;
	public static TextureRegion tex_region_results_share_records;
	public static TextureRegion tex_region_results_global_records_on;
	public static TextureRegion tex_region_results_global_records_off;
	public static TextureRegion tex_region_results_achievements_on;
	public static TextureRegion tex_region_results_achievements_off;
	public static TextureRegion tex_region_results_google_plus_sign_in;
	public static TextureRegion tex_region_results_google_plus_sign_out;
	static Texture info_tex_map;
	/**
	 * CreateTextures never sets this flag; only reload sets it to true, after reloading the nine
	 * textures.
	 */
	public static boolean         isLoaded = false;
	/**
	 * Must run before reload, which calls reload on each texture field and would throw a
	 * NullPointerException on any field that is still null. Every call creates new Texture and
	 * TextureRegion objects, replacing all earlier references.
	 */
	public static void CreateTextures(IGame game_class){
		font = new Texture(game_class, "font.png");
		game_background = new Texture(game_class, "game-background.png");
		menu_background = new Texture(game_class, "menu-background.png");
		pm_tex_map1 = new Texture(game_class, "pm_map1.png");
		pm_tex_map2 = new Texture(game_class, "pm_map2.png");
		pm_tex_map3 = new Texture(game_class, "pm_map3.png");
		menu_tex_map = new Texture(game_class, "menu-tex-map.png");
		results_tex_map  = new Texture(game_class, "results-tex-map.png"); 
		info_tex_map  = new Texture(game_class, "info.png");
		
		// The font, the menu background and the info background are the only regions built from a
		// texture alone, without numbers; the game background passes 0,0,1000,1000.
		tex_region_font_comic = new TextureRegion(font);
		tex_region_game_background = new TextureRegion(game_background,0,0,1000,1000);
		tex_region_menu_background = new TextureRegion(menu_background);
		
		// The numbers are fixed to the layout of each atlas image and nothing here checks them.
		// The four small result icons share the last two arguments 128,128 and differ only in the
		// first two, e.g. bronze at 256,0 and gold at 128,0.
		tex_region_results_no = new TextureRegion(results_tex_map, 1,131,128,128);
		tex_region_results_bad = new TextureRegion(results_tex_map, 8,274,256,256);
		tex_region_results_bad_small = new TextureRegion(results_tex_map, 383,0,128,128);
		tex_region_results_bronze_small = new TextureRegion(results_tex_map, 256,0,128,128);
		tex_region_results_silver_small = new TextureRegion(results_tex_map, 0,0,128,128);
		tex_region_results_gold_small = new TextureRegion(results_tex_map, 128 ,0,128,128);
		tex_region_results_bronze= new TextureRegion(results_tex_map, 608 ,7,200,374);
		tex_region_results_silver= new TextureRegion(results_tex_map, 818 ,6,200,383);
		tex_region_results_gold= new TextureRegion(results_tex_map, 403 ,8,200,374);
		tex_region_results_share_records= new TextureRegion(results_tex_map, 548,425,228,241);
		tex_region_results_global_records_on = new TextureRegion(results_tex_map, 813,655,200,200);
		tex_region_results_global_records_off = new TextureRegion(results_tex_map, 808,430,200,200);
		tex_region_results_achievements_on = new TextureRegion(results_tex_map, 9,752,200,200);
		tex_region_results_achievements_off = new TextureRegion(results_tex_map, 10,536,200,200);
		tex_region_results_google_plus_sign_in = new TextureRegion(results_tex_map, 286,286,62,61);
		tex_region_results_google_plus_sign_out = new TextureRegion(results_tex_map, 286,361,62,61);
		
		// These menu buttons are taken from results_tex_map rather than menu_tex_map, so they
		// follow that image's layout.
		tex_region_menu_rpk74_btn = new TextureRegion(results_tex_map, 236,590,150,150);
		tex_region_menu_ak74_btn = new TextureRegion(results_tex_map, 394,590,150,150);
		tex_region_menu_svd_btn = new TextureRegion(results_tex_map, 274,448,130,130);
		tex_region_menu_pkm_btn = new TextureRegion(results_tex_map, 390,747,150,150);
		tex_region_menu_tt_btn = new TextureRegion(results_tex_map, 409,448,130,130);
		tex_region_menu_ak3d_btn = new TextureRegion(results_tex_map, 550,676,256,256);
		
		
		tex_region_menu_background_transparent_black = new TextureRegion(menu_tex_map, 324,609,48,48);
		tex_region_menu_calibration_x_axis = new TextureRegion(menu_tex_map, 721,462,300,300);
		tex_region_menu_calibration_y_axis = new TextureRegion(menu_tex_map, 412,462,300,300);
		tex_region_menu_exit = new TextureRegion(menu_tex_map, 302,491,95,95);
		tex_region_menu_next = new TextureRegion(menu_tex_map, 300,300,150,150);
		tex_region_menu_resume = new TextureRegion(menu_tex_map, 614,302,150,150);
		tex_region_menu_ok = new TextureRegion(menu_tex_map, 906,318,100,100);
		tex_region_menu_not_ok = new TextureRegion(menu_tex_map, 782,318,100,100);
		tex_region_menu_restart = new TextureRegion(menu_tex_map, 453,300,150,150);
		tex_region_menu_settings = new TextureRegion(menu_tex_map, 292,804,204,204);
		tex_region_menu_records = new TextureRegion(menu_tex_map, 494,764,256,256);
		tex_region_menu_info = new TextureRegion(menu_tex_map, 5,767,256,256);
		tex_region_menu_info_bckgrnd = new TextureRegion(info_tex_map);
		tex_region_menu_btn_gray = new TextureRegion(menu_tex_map, 0,0,300,150);
		tex_region_menu_btn_firing = new TextureRegion(menu_tex_map, 3,457,300,300);
		tex_region_menu_btn_assembling = new TextureRegion(menu_tex_map, 0,150,300,300);
		tex_region_menu_btn_disassembling = new TextureRegion(menu_tex_map, 300,0,300,300);
		tex_region_menu_btn_disassembling_assembling = new TextureRegion(menu_tex_map, 600,0,300,300);
		tex_region_menu_btn_plus1 = new TextureRegion(menu_tex_map, 758,763,256,256);
		
		tex_region_touch_help = new TextureRegion(menu_tex_map, 917,5,102,265);
		
		tex_region_pm_zatvor = new TextureRegion(pm_tex_map1, 0,0,1371,234);
		tex_region_pm_zaderzhka_up = new TextureRegion(pm_tex_map1,221,838,308,178);
		tex_region_pm_zaderzhka_down = new TextureRegion(pm_tex_map1,220,650,308,178);
		tex_region_pm_kurok = new TextureRegion(pm_tex_map1,626,390,157,210);
		
		tex_region_pm_magazin_up = new TextureRegion(pm_tex_map1,1376,135,337,884);
		tex_region_pm_magazin_down = new TextureRegion(pm_tex_map1,1714,141,331,877);
		tex_region_pm_magazin_pusher = new TextureRegion(pm_tex_map1,221,253,215,186);
		tex_region_pm_magazin_spring = new TextureRegion(pm_tex_map1,2,249,209,769);
		tex_region_pm_magazin_bullet = new TextureRegion(pm_tex_map1,1392,17,209,87);
		
		// Built from pm_tex_map2, even though tex_region_pm_bullet on the next line comes from
		// pm_tex_map1.
		tex_region_pm_bullet_box = new TextureRegion(pm_tex_map2,1617,9,424,612);
		tex_region_pm_bullet = new TextureRegion(pm_tex_map1,1605,18,209,84);
		tex_region_pm_shell = new TextureRegion(pm_tex_map1,1832,16,209,84);
		tex_region_pm_zashyolka = new TextureRegion(pm_tex_map1,834,395,62,149);
		tex_region_pm_predohranitel = new TextureRegion(pm_tex_map1,221,515,235,128);
		// The two pruzina regions pass identical arguments except the second, which is 0 for up
		// and 512 for down; 512 is also the third argument that both share.
		tex_region_pm_pruzina_up = new TextureRegion(pm_tex_map3, 0,0,512,720);
		tex_region_pm_pruzina_down = new TextureRegion(pm_tex_map3, 512,0,512,720);
		tex_region_pm_rama = new TextureRegion(pm_tex_map2, 0,0,1373,991);
		tex_region_pm_rychag = new TextureRegion(pm_tex_map1,997,386,207,149);
		tex_region_pm_skoba = new TextureRegion(pm_tex_map1,770,633,412,379);
		
		tex_region_pm_tyaga = new TextureRegion(pm_tex_map1,643,260,618,97);
		tex_region_pm_kryuchok = new TextureRegion(pm_tex_map1,533,728,201,290);
		tex_region_pm_sheptalo = new TextureRegion(pm_tex_map1,474,395,115,101);
		
		tex_region_pm_flame = new TextureRegion(pm_tex_map3, 0,724,1000,300);
		
	}
	
	
	/**
	 * Reloads the same nine textures that CreateTextures creates and then sets isLoaded. The
	 * regions are not rebuilt, so they keep referring to the same Texture objects. When isLoaded
	 * is already true the call does nothing, so the flag must be cleared again before another
	 * reload can take effect.
	 */
	public static void reload() {
		if(isLoaded == false){
			font.reload();
			game_background.reload();
			menu_background.reload();
			pm_tex_map1.reload();		
			pm_tex_map2.reload();		
			pm_tex_map3.reload();
			menu_tex_map.reload();		
			results_tex_map.reload();
			info_tex_map.reload();
			isLoaded = true;
		}	
	}
}
