/*
 * Holds the game's sound effects in public static fields that other classes can play from, loading
 * each one from an mp3 asset under sounds/ through the game's audio object. reload loads them the
 * first time it is called and then sets isLoaded, so later calls return at once. onStop hands off
 * to the audio object's refreshSoundPool without touching isLoaded. Every field stays null until
 * InitSounds has run, and nothing here checks for that.
 */
package com.bravatro.makarov_game;

import com.bravatro.gameframework.IGame;
import com.bravatro.gameframework.ISound;

public class SoundManager {
	// sounds
	public static ISound		bullet_flyout;
	public static ISound		bulletin;
	public static ISound		bulletout;
	public static ISound		ding;
	public static ISound		error;
	public static ISound		fire;
	public static ISound		kurok_fire;
	public static ISound		kurok_on_boevoy_vzvod;
	public static ISound		kurok_sheptalo;
	public static ISound		magazin_attach;
	public static ISound		magazin_detach;
	public static ISound		predohranitel_on_position;
	public static ISound		pruzina;
	public static ISound		skoba;
	public static ISound		zashyolka_shyolk;
	public static ISound		zatvor_attach_bang;
	public static ISound		zatvor_attach_center_to_zaderzhka;
	public static ISound		zatvor_attach_hold_to_center;
	public static ISound		zatvor_attach_to_disconnect;
	/**
	 * Set to true only by reload, after InitSounds returns; while it is true, reload skips
	 * loading, so the sounds are created at most once for each time the flag is false.
	 */
	public static boolean   	isLoaded = false;
	
	/**
	 * Creates all nineteen sounds, each file named after its field with hyphens in place of
	 * underscores, e.g. kurok_fire from sounds/kurok-fire.mp3. Calling it directly leaves isLoaded
	 * unchanged and replaces every field with a new sound object.
	 */
	public static void InitSounds(IGame game_class){
		bullet_flyout 				= game_class.getAudio().newSound("sounds/bullet-flyout.mp3");
		bulletin 					= game_class.getAudio().newSound("sounds/bulletin.mp3");
		bulletout 					= game_class.getAudio().newSound("sounds/bulletout.mp3");
		ding 						= game_class.getAudio().newSound("sounds/ding.mp3");
		error 						= game_class.getAudio().newSound("sounds/error.mp3");
		fire 						= game_class.getAudio().newSound("sounds/fire.mp3");
		kurok_fire 					= game_class.getAudio().newSound("sounds/kurok-fire.mp3");
		kurok_on_boevoy_vzvod 		= game_class.getAudio().newSound("sounds/kurok-on-boevoy-vzvod.mp3");
		kurok_sheptalo 				= game_class.getAudio().newSound("sounds/kurok-sheptalo.mp3");
		magazin_attach 				= game_class.getAudio().newSound("sounds/magazin-attach.mp3");
		magazin_detach 				= game_class.getAudio().newSound("sounds/magazin-detach.mp3");
		predohranitel_on_position 	= game_class.getAudio().newSound("sounds/predohranitel-on-position.mp3");
		pruzina 					= game_class.getAudio().newSound("sounds/pruzina.mp3");
		skoba 						= game_class.getAudio().newSound("sounds/skoba.mp3");
		zashyolka_shyolk 			= game_class.getAudio().newSound("sounds/zashyolka-shyolk.mp3");
		zatvor_attach_bang 			= game_class.getAudio().newSound("sounds/zatvor-attach-bang.mp3");
		zatvor_attach_center_to_zaderzhka = game_class.getAudio().newSound("sounds/zatvor-attach-center-to-zaderzhka.mp3");
		zatvor_attach_hold_to_center = game_class.getAudio().newSound("sounds/zatvor-attach-hold-to-center.mp3");
		zatvor_attach_to_disconnect = game_class.getAudio().newSound("sounds/zatvor-attach-to-disconnect.mp3");
	}
	
	
	/**
	 * Leaves isLoaded as it is, so a later reload will not recreate the sounds.
	 */
	public static void onStop(IGame game_class) {
		game_class.getAudio().refreshSoundPool();		
	}
	
	public static void reload(IGame game_class){
		if (isLoaded == false) {
			InitSounds(game_class);			
			isLoaded = true;
		}
	}
}
