/*
 * Main menu screen drawn with OpenGL ES in a world exactly one unit wide, whose height follows the
 * screen's aspect ratio. The constructor builds a background, four side buttons, three groups of
 * mode buttons and two text labels, and registers them all with one ObjectHolder that updates,
 * draws and receives touches for them. changeMenuType records menu_type and flips which of the
 * three button groups is visible. Each update runs the holder first, then handles Back key
 * presses, then converts touches to world coordinates, feeds them to the holder and polls every
 * button's click() to switch menu or start a game mode through MainActivityGL. resume puts the
 * menu back to MAIN and reloads resources, and present clears the screen and draws the holder with
 * alpha blending.
 */
package com.bravatro.makarov_game;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.KeyEvent;

import com.bravatro.gameframework.IGame;
import com.bravatro.gameframework.IInput;
import com.bravatro.gameframework.IScreen;
import com.bravatro.gameframework.impl.GLGameActivity;
import com.bravatro.gameframework.impl.GLGraphics;
import com.bravatro.gameframework.math.Vector2;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Screen implementation that keeps its own world-to-pixel scale, exposed to the framework through
 * the four getters at the end.
 */
public class ScreenGL_MainMenu extends IScreen {
	GLGraphics glGraphics;
	public GLGameActivity game;

	//////////////////////////////////////////////////////////////////
	//Объявление переменных
	//////////////////////////////////////////////////////////////////
	enum MenuType
	{
		/**
		 * Each value corresponds to one button group that changeMenuType shows while hiding the
		 * other two.
		 */
		MAIN, CHOOSE_GAME_MODE, CHOOSE_TUTORIAL_MODE
	};
	/**
	 * The constructor never calls changeMenuType, so button visibility only matches this value
	 * after resume or a menu change has run it.
	 */
	public MenuType menu_type = MenuType.MAIN;

	/**
	 * One vector is reused for every touch event instead of allocating a new one per event; it is
	 * reset with the raw pixel position and then handed to the holder as the world position.
	 */
	Vector2 touchPos = new Vector2();
	
	float WORLD_WIDTH;
	float WORLD_HEIGHT;
	float WORLD_WIDTH_TO_PIXELS;
	float WORLD_HEIGHT_TO_PIXELS;
	
	ScreenObjectGL obj_menu_background;
	
	ScreenObjectButtonGL btn_settings;
	ScreenObjectButtonGL btn_records;
	ScreenObjectButtonGL btn_tips_and_tricks;
	ScreenObjectButtonGL btn_plus1;
	
	ScreenObjectButtonGL btn_game;
	ScreenObjectButtonGL btn_training;
	ScreenObjectButtonGL btn_tutorial;
	
	ScreenObjectButtonGL btn_game_firing;
	ScreenObjectButtonGL btn_game_assembling;
	ScreenObjectButtonGL btn_game_disassembling;
	ScreenObjectButtonGL btn_game_disassembling_assembling;
	
	ScreenObjectButtonGL btn_tutorial_assembling;
	ScreenObjectButtonGL btn_tutorial_disassembling;
	
	ScreenObjectTextGL obj_text_version;
	ScreenObjectTextGL obj_text_first_run;

	//////////////////////////////////////////////////////////////////
	//Объявление контейнеров и сетов объектов
	//////////////////////////////////////////////////////////////////
	ObjectHolder object_holder_controls;

	///////////////////////////////////////////////////////////////////////
    /////////Конструктор. 
    ///////////////////////////////////////////////////////////////////////
	public ScreenGL_MainMenu(IGame game) {
		super(game);

	    this.game = (GLGameActivity)game;
	    glGraphics = ((GLGameActivity)game).getGLGraphics();

	    WORLD_WIDTH = 1.0f;
	    // Height in world units equals the screen aspect ratio; on a 1280x720 landscape screen
	    // WORLD_HEIGHT is 720/1280 = 0.5625.
	    WORLD_HEIGHT = glGraphics.getHeight() / (float)glGraphics.getWidth();
	    WORLD_WIDTH_TO_PIXELS = glGraphics.getWidth() / WORLD_WIDTH;
	    // Both scales come out equal to the pixel width: 1280/1.0 = 1280 and 720/0.5625 = 1280, so
	    // one world unit is the same number of pixels on both axes.
	    WORLD_HEIGHT_TO_PIXELS = glGraphics.getHeight() / WORLD_HEIGHT;

	    //////////////////////////////////////////////////////////////////
		//	Создаем все объекты
	    //////////////////////////////////////////////////////////////////
	    obj_menu_background = new ScreenObjectGL(this, TextureManager.tex_region_menu_background,
	    		WORLD_WIDTH / 2, WORLD_HEIGHT / 2, WORLD_WIDTH, WORLD_WIDTH);
	    // The background is a WORLD_WIDTH square centred on the world, so on a landscape screen it
	    // is taller than the world and overflows the top and bottom edges.
	    obj_menu_background.isEnabled = false;
	    
	    // The side column is laid out in WORLD_HEIGHT units so it scales with screen height:
	    // centres at 0.9, 0.7, 0.5 and 0.3 of the height, each 0.18 tall, leaving 0.02 gaps; with
	    // height 0.5625 each button is about 0.101 units square at x about 0.056.
	    btn_settings = new ScreenObjectButtonGL(this, TextureManager.tex_region_menu_settings,
	    		WORLD_HEIGHT * 0.1f, WORLD_HEIGHT * 0.9f, WORLD_HEIGHT * 0.18f, WORLD_HEIGHT * 0.18f);

	    btn_records = new ScreenObjectButtonGL(this, TextureManager.tex_region_menu_records,
	    		WORLD_HEIGHT * 0.1f, WORLD_HEIGHT * 0.7f, WORLD_HEIGHT * 0.18f, WORLD_HEIGHT * 0.18f);
	    
	    btn_tips_and_tricks = new ScreenObjectButtonGL(this, TextureManager.tex_region_menu_info,
	    		WORLD_HEIGHT * 0.1f, WORLD_HEIGHT * 0.5f, WORLD_HEIGHT * 0.18f, WORLD_HEIGHT * 0.18f);

	    btn_plus1 = new ScreenObjectButtonGL(this, TextureManager.tex_region_menu_btn_plus1,
	    		WORLD_HEIGHT * 0.1f, WORLD_HEIGHT * 0.3f, WORLD_HEIGHT * 0.18f, WORLD_HEIGHT * 0.18f);
	    
	    
	    // The main group sits at x = 0.27, 0.55 and 0.83 with width 0.28, so neighbouring buttons
	    // touch edge to edge around the vertical centre.
	    btn_game = new ScreenObjectButtonGL(this, TextureManager.tex_region_menu_btn_assembling,
	    		WORLD_WIDTH / 2 - 0.23f, WORLD_HEIGHT / 2, 0.28f, 0.28f, 0.3f);
	    btn_game.text.horizontal_alignment = ScreenObjectTextGL.HorizontalAlignment.CENTER;
	    btn_game.text.setText(((GLGameActivity)game).getString(R.string.txt_btn_game));
	    btn_training = new ScreenObjectButtonGL(this, TextureManager.tex_region_menu_btn_firing,
	    		WORLD_WIDTH / 2 + 0.05f, WORLD_HEIGHT / 2, 0.28f, 0.28f, 0.2f);
	    btn_training.text.horizontal_alignment = ScreenObjectTextGL.HorizontalAlignment.CENTER;
	    btn_training.text.setText(((GLGameActivity)game).getString(R.string.txt_btn_game_training));
	    btn_tutorial = new ScreenObjectButtonGL(this, TextureManager.tex_region_menu_btn_gray,
	    		WORLD_WIDTH / 2 + 0.33f, WORLD_HEIGHT / 2, 0.28f, 0.28f, 0.2f);
	    btn_tutorial.text.horizontal_alignment = ScreenObjectTextGL.HorizontalAlignment.CENTER;
	    btn_tutorial.text.setText(((GLGameActivity)game).getString(R.string.txt_btn_game_tutorial));
	    
	    
	    // Game-mode buttons are 0.2 wide with centres 0.25, 0.45, 0.65 and 0.85, forming an
	    // unbroken row from 0.15 to 0.95; the firing button is created first but placed rightmost.
	    btn_game_firing = new ScreenObjectButtonGL(this, TextureManager.tex_region_menu_btn_firing,
	    		0.85f, WORLD_HEIGHT / 2, 0.2f, 0.2f, 0.2f);
	    btn_game_assembling = new ScreenObjectButtonGL(this, TextureManager.tex_region_menu_btn_assembling,
	    		0.25f, WORLD_HEIGHT / 2, 0.2f, 0.2f, 0.2f);
	    btn_game_disassembling = new ScreenObjectButtonGL(this, TextureManager.tex_region_menu_btn_disassembling,
	    		0.45f, WORLD_HEIGHT / 2, 0.2f, 0.2f, 0.2f);
	    btn_game_disassembling_assembling = new ScreenObjectButtonGL(this, TextureManager.tex_region_menu_btn_disassembling_assembling,
	    		0.65f, WORLD_HEIGHT / 2, 0.2f, 0.2f, 0.2f);
	    btn_game_firing.text.horizontal_alignment = ScreenObjectTextGL.HorizontalAlignment.CENTER;
	    btn_game_assembling.text.horizontal_alignment = ScreenObjectTextGL.HorizontalAlignment.CENTER;
	    btn_game_disassembling.text.horizontal_alignment = ScreenObjectTextGL.HorizontalAlignment.CENTER;
	    btn_game_disassembling_assembling.text.horizontal_alignment = ScreenObjectTextGL.HorizontalAlignment.CENTER;
	    btn_game_firing.text.setText(((GLGameActivity)game).getString(R.string.txt_btn_game_firing));
	    btn_game_assembling.text.setText(((GLGameActivity)game).getString(R.string.txt_btn_game_assembling));
	    btn_game_disassembling.text.setText(((GLGameActivity)game).getString(R.string.txt_btn_game_disassembling));
	    btn_game_disassembling_assembling.text.setText(((GLGameActivity)game).getString(R.string.txt_btn_game_disassembling_assembling));
	    
	    
	    
	    // The two tutorial buttons are 0.3 wide centred at 0.35 and 0.75, leaving a 0.1 gap
	    // between them.
	    btn_tutorial_assembling = new ScreenObjectButtonGL(this, TextureManager.tex_region_menu_btn_assembling,
	    		WORLD_WIDTH / 2 - 0.15f, WORLD_HEIGHT / 2, 0.3f, 0.3f, 0.2f);
	    btn_tutorial_disassembling = new ScreenObjectButtonGL(this, TextureManager.tex_region_menu_btn_disassembling,
	    		WORLD_WIDTH / 2 + 0.25f, WORLD_HEIGHT / 2, 0.3f, 0.3f, 0.2f);
	    btn_tutorial_assembling.text.horizontal_alignment = ScreenObjectTextGL.HorizontalAlignment.CENTER;
	    btn_tutorial_disassembling.text.horizontal_alignment = ScreenObjectTextGL.HorizontalAlignment.CENTER;
	    btn_tutorial_assembling.text.setText(((GLGameActivity)game).getString(R.string.txt_btn_game_assembling));
	    btn_tutorial_disassembling.text.setText(((GLGameActivity)game).getString(R.string.txt_btn_game_disassembling));
	    
	    // Centred at x 0.5 with width 1.0, the label spans the whole world width, so right
	    // alignment puts the version text against the right edge near the top.
	    obj_text_version = new ScreenObjectTextGL(this, 0.5f, WORLD_HEIGHT - 0.015f, 1.0f, WORLD_HEIGHT * 0.035f);
	    obj_text_version.horizontal_alignment = ScreenObjectTextGL.HorizontalAlignment.RIGHT;
	    
	    obj_text_first_run = new ScreenObjectTextGL(this, WORLD_WIDTH / 2, WORLD_HEIGHT - 0.112f,
	    		WORLD_WIDTH, WORLD_HEIGHT * 0.055f);
	    obj_text_first_run.horizontal_alignment = ScreenObjectTextGL.HorizontalAlignment.CENTER;

		//////////////////////////////////////////////////////////////////
		//Создаем контейнер для обработки экранных контролов
	    //////////////////////////////////////////////////////////////////
		object_holder_controls = new ObjectHolder(this);
		// All three button groups are registered here once; changeMenuType only toggles isVisible
		// and never adds or removes objects from the holder.
		object_holder_controls.addObj(obj_menu_background);
	    object_holder_controls.addObj(btn_settings);
	    object_holder_controls.addObj(btn_game);
	    object_holder_controls.addObj(btn_training);
	    object_holder_controls.addObj(btn_tutorial);
	    object_holder_controls.addObj(btn_tips_and_tricks);
	    object_holder_controls.addObj(btn_records);
	    object_holder_controls.addObj(btn_plus1);

	    object_holder_controls.addObj(btn_game_firing);
	    object_holder_controls.addObj(btn_game_assembling);
	    object_holder_controls.addObj(btn_game_disassembling);
	    object_holder_controls.addObj(btn_game_disassembling_assembling);
	    object_holder_controls.addObj(btn_tutorial_assembling);
	    object_holder_controls.addObj(btn_tutorial_disassembling);
	    
	    object_holder_controls.addObj(obj_text_version);
	    object_holder_controls.addObj(obj_text_first_run);
	    
	    
	    //////////////////////////////////////////////////////////////////
        //Заполняем надписи версии билда и о первом запуске
	    //////////////////////////////////////////////////////////////////
	    try {
	            // versionName comes from the installed package; if the lookup throws
	            // NameNotFoundException the stack trace is printed and the version label keeps no
	            // text.
	            PackageInfo packageInfo = ((Activity)game).getPackageManager()
	            		.getPackageInfo(((Activity)game).getPackageName(), 0);
	            obj_text_version.setText(((GLGameActivity)game).getString(
	            		R.string.app_name) + "\n v. " + packageInfo.versionName);

	    } catch (PackageManager.NameNotFoundException e) {
	            e.printStackTrace();
	    }
	    
	    // The first-run title is set only when startCounter is exactly 1; on any other count the
	    // label is never given text.
	    if(((MainActivityGL)game).getSettings().startCounter == 1)
	    	obj_text_first_run.setText(((GLGameActivity)game).getString(R.string.txt_btn_first_run_title));
	}
	
	///////////////////////////////////////////////////////////////////////
	//Переключение типа главного меню
	///////////////////////////////////////////////////////////////////////
	private void changeMenuType(MenuType type)
	{
		// Every branch sets all nine mode buttons explicitly, so the result does not depend on the
		// previous menu; the four side buttons are left untouched in every case.
		menu_type = type;
		
		if(type == MenuType.MAIN)
		{
			btn_game.isVisible = true;
			btn_training.isVisible = true;
			btn_tutorial.isVisible = true;
			
			btn_game_firing.isVisible = false;
			btn_game_assembling.isVisible = false;
			btn_game_disassembling.isVisible = false;
			btn_game_disassembling_assembling.isVisible = false;
			
			btn_tutorial_assembling.isVisible = false;
			btn_tutorial_disassembling.isVisible = false;
		}
		
		if(type == MenuType.CHOOSE_GAME_MODE)
		{
			btn_game.isVisible = false;
			btn_training.isVisible = false;
			btn_tutorial.isVisible = false;
			
			btn_game_firing.isVisible = true;
			btn_game_assembling.isVisible = true;
			btn_game_disassembling.isVisible = true;
			btn_game_disassembling_assembling.isVisible = true;
			
			btn_tutorial_assembling.isVisible = false;
			btn_tutorial_disassembling.isVisible = false;
		}
		
		if(type == MenuType.CHOOSE_TUTORIAL_MODE)
		{
			btn_game.isVisible = false;
			btn_training.isVisible = false;
			btn_tutorial.isVisible = false;
			
			btn_game_firing.isVisible = false;
			btn_game_assembling.isVisible = false;
			btn_game_disassembling.isVisible = false;
			btn_game_disassembling_assembling.isVisible = false;
			
			btn_tutorial_assembling.isVisible = true;
			btn_tutorial_disassembling.isVisible = true;
		}

	}

	/**
	 * Objects are updated before any input of this frame is read, so clicks are judged on state
	 * produced by the earlier touch calls.
	 */
	@Override
	public void update(float deltaTime) {
		//////////////////////////////////////////////////////////////////////////
		//	Обновление всех объектов
		//////////////////////////////////////////////////////////////////////////
		object_holder_controls.update(deltaTime);

		//////////////////////////////////////////////////////////////////////////
		//Реакция на нажатие кнопок
		//////////////////////////////////////////////////////////////////////////
		List<IInput.KeyEvent> keyEvents = game.getInput().getKeyEvents();
		
		// Only key events of type 1 are acted on; every other type falls to the default branch and
		// is ignored.
		for(int i = 0; i < keyEvents.size(); i++) {
		    IInput.KeyEvent event = keyEvents.get(i);
		    switch(event.type) {
		        case 1:
		            if(event.keyCode == KeyEvent.KEYCODE_BACK) {
		                // On the main group Back closes the activity; since menu_type is still
		                // MAIN, the following check does not also fire for the same press.
		                if (menu_type == MenuType.MAIN) {
		                    game.finish();
						}

                        // On either sub-menu Back returns to the main group instead of leaving the
                        // screen.
                        if (menu_type == MenuType.CHOOSE_GAME_MODE || menu_type == MenuType.CHOOSE_TUTORIAL_MODE)
                        	changeMenuType(MenuType.MAIN);
		                
		            }
		            break;
		        default:
		            break;
		    }
		}
		//////////////////////////////////////////////////////////////////////////
		//Обработка касаний
		//////////////////////////////////////////////////////////////////////////
		List<IInput.TouchEvent> touchEvents = game.getInput().getTouchEvents();

		for (int i = 0; i < touchEvents.size(); i++) {
			IInput.TouchEvent event = touchEvents.get(i);

			// The pixel position is converted through the holder's camera before dispatch, so
			// buttons are hit-tested in world units.
			object_holder_controls.camera.touchToWorld(touchPos.set(event.x, event.y));

			switch (event.type) {
			// Type 0 only forwards the press to the holder; no button action happens until the
			// matching type 1 event.
			case 0:
				object_holder_controls.onTouchDown(touchPos, event.pointer);
				break;
				
			case 1:
				object_holder_controls.onTouchUp(touchPos, event.pointer);
				// Clicks are polled right after onTouchUp with independent if statements, not
				// else-if, so every button is checked on every release.
				if(btn_settings.click())
					((MainActivityGL)game).setCalibrationScreen();
				
				if(btn_game.click())
					changeMenuType(MenuType.CHOOSE_GAME_MODE);
				
				// Starting a mode always follows the same order: set the mode on the shared game
				// screen, call startGame, then switch the activity to that screen.
				if(btn_training.click())
				{
					((MainActivityGL)game).game_screen.setGameMode(ScreenGL_Game.GameMode.TRAINING);
					((MainActivityGL)game).game_screen.startGame();
					((MainActivityGL)game).setGameScreen();
				}

			    // The tutorial button does not launch anything itself; it swaps to the two-button
			    // tutorial group.
			    if(btn_tutorial.click())
					changeMenuType(MenuType.CHOOSE_TUTORIAL_MODE);
			    
			    // The tips screen is reset with setStartPosition before being shown.
			    if(btn_tips_and_tricks.click())
			    {
	    			((MainActivityGL)game).tips_screen.setStartPosition();
					((MainActivityGL)game).setTipsAndTricksScreen();
			    }
			    
			    if(btn_plus1.click())
			    	((MainActivityGL)game).rateApp();
			    
			    if(btn_records.click())
					((MainActivityGL)game).setRecordsScreen();
			    
			    
			    
				// Each of the four game-mode buttons repeats the set, start and switch sequence
				// with its own GameMode value.
				if(btn_game_firing.click())
				{
					((MainActivityGL)game).game_screen.setGameMode(ScreenGL_Game.GameMode.FIRING);
					((MainActivityGL)game).game_screen.startGame();
					((MainActivityGL)game).setGameScreen();
				}
				if(btn_game_assembling.click())
				{
					((MainActivityGL)game).game_screen.setGameMode(ScreenGL_Game.GameMode.ASSEMBLING);
					((MainActivityGL)game).game_screen.startGame();
					((MainActivityGL)game).setGameScreen();
				}
				if(btn_game_disassembling.click())
				{
					((MainActivityGL)game).game_screen.setGameMode(ScreenGL_Game.GameMode.DISASSEMBLING);
					((MainActivityGL)game).game_screen.startGame();
					((MainActivityGL)game).setGameScreen();
				}
				// This button uses the DISASSEMBLING_ASSEMBLING1 mode.
				if(btn_game_disassembling_assembling.click())
				{
					((MainActivityGL)game).game_screen.setGameMode(ScreenGL_Game.GameMode.DISASSEMBLING_ASSEMBLING1);
					((MainActivityGL)game).game_screen.startGame();
					((MainActivityGL)game).setGameScreen();
				}
				// The tutorial buttons reuse the same game screen, passing the tutorial modes
				// instead of separate screens.
				if(btn_tutorial_assembling.click())
				{
					((MainActivityGL)game).game_screen.setGameMode(ScreenGL_Game.GameMode.TUTORIAL_ASSEMBLING);
					((MainActivityGL)game).game_screen.startGame();
					((MainActivityGL)game).setGameScreen();
				}
				if(btn_tutorial_disassembling.click())
				{
					((MainActivityGL)game).game_screen.setGameMode(ScreenGL_Game.GameMode.TUTORIAL_DISASSEMBLING);
					((MainActivityGL)game).game_screen.startGame();
					((MainActivityGL)game).setGameScreen();
				}
				
				break;
				
				default:
				break;
			}
		}
	}

	@Override
	public void present(float deltaTime) {
        GL10 gl = this.glGraphics.getGL();
        // Only the colour buffer is cleared; alpha testing and source-alpha blending are enabled
        // every frame so textures with transparent areas mix with what was drawn under them.
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        gl.glEnable(GL10.GL_ALPHA_TEST);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
        //////////////////////////////////////////////////////////////////
		//рисуем всё
        //////////////////////////////////////////////////////////////////
        object_holder_controls.draw();
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
		// Every return to this screen lands on the main group regardless of which sub-menu was
		// open when it was left.
		changeMenuType(MenuType.MAIN);
		((MainActivityGL)game).reloadAllResources();
	}

	@Override
	public void dispose() {
	}

	@Override
	public float getWorldWidth() {
		// The world size is computed once in the constructor, so later changes in surface size are
		// not reflected in these getters.
		return WORLD_WIDTH;
	}

	@Override
	public float getWorldHeight() {
		return WORLD_HEIGHT;
	}

	@Override
	public float getWorldWidthToPixels() {
		// Pixels per world unit along x, equal to the surface width since WORLD_WIDTH is 1.
		return WORLD_WIDTH_TO_PIXELS;
	}

	@Override
	public float getWorldHeightToPixels() {
		// Pixels per world unit along y; with the aspect-based height it matches the x scale.
		return WORLD_HEIGHT_TO_PIXELS;
	}

}
