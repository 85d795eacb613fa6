/*
 * Shows the player's best times for four exercises (firing, assembling, disassembling, and
 * disassembling plus assembling), each with a medal picture, plus buttons to go back, share
 * records, sign in or out, and open leaderboards and achievements. The constructor lays every
 * object out in world units and fills times and medals through reloadRecords. It then registers
 * all objects in one ObjectHolder, which update and present drive each frame. update passes input
 * to that holder, acts on button clicks after a touch-up, and then makes the sign-in button and
 * the two online buttons match the settings flags. resume reloads resources and records so changed
 * best times appear.
 */
package com.bravatro.makarov_game;

import android.view.KeyEvent;

import com.bravatro.gameframework.IGame;
import com.bravatro.gameframework.IInput;
import com.bravatro.gameframework.IScreen;
import com.bravatro.gameframework.gl.TextureRegion;
import com.bravatro.gameframework.impl.GLGameActivity;
import com.bravatro.gameframework.impl.GLGraphics;
import com.bravatro.gameframework.math.Vector2;
import com.bravatro.makarov_game.ScreenObjectTextGL.HorizontalAlignment;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * A screen driven by the game framework through update, present, pause, resume and dispose; it
 * also reports its world size and pixel scale to the objects built on it.
 */
public class ScreenGL_Records extends IScreen {

    public GLGameActivity game;
    GLGraphics glGraphics;	
    /**
     * World width is fixed at 1 and height follows the screen's aspect ratio, so all positions
     * below are fractions of the width.
     */
    float WORLD_WIDTH;
    float WORLD_HEIGHT;
    /**
     * Pixels per world unit along each axis; both come out equal, e.g. on a 1080x1920 screen
     * WORLD_HEIGHT is 1.7778 and both factors are 1080.
     */
    float WORLD_WIDTH_TO_PIXELS;
    float WORLD_HEIGHT_TO_PIXELS;

    /**
     * Medal pictures are read from TextureManager once, here, and reused by reloadRecords on every
     * reload.
     */
    TextureRegion tex_reg_gold, tex_reg_silver, tex_reg_bronze, tex_reg_bad, tex_reg_no;

    ScreenObjectGL obj_menu_background;
    ScreenObjectButtonGL obj_button_back_to_menu;
    ScreenObjectButtonGL obj_button_share_results;
    ScreenObjectButtonGL obj_button_signin;
    ScreenObjectButtonGL obj_button_global_results;
    ScreenObjectButtonGL obj_button_achievements;
    ScreenObjectTextGL  obj_text_records;
    
	ScreenObjectTextGL  obj_text_firing;
	ScreenObjectTextGL  obj_result_firing;
	ScreenObjectGL 		obj_medal_firing;
	
	ScreenObjectTextGL  obj_text_assemb;
	ScreenObjectTextGL  obj_result_assemb;
	ScreenObjectGL 		obj_medal_assemb;	
	
	ScreenObjectTextGL  obj_text_disassemb;
	ScreenObjectTextGL  obj_result_disassemb;
	ScreenObjectGL 		obj_medal_disassemb;
	
	ScreenObjectTextGL  obj_text_disass_assemb;
	ScreenObjectTextGL  obj_result_disass_assemb;
	ScreenObjectGL 		obj_medal_disass_assemb;	
	
    ObjectHolder object_holder_controls;
	
	public ScreenGL_Records(IGame game) {
		super(game);
        this.game = (GLGameActivity) game;

        glGraphics = ((GLGameActivity) game).getGLGraphics();		
		
        this.WORLD_WIDTH = 1.0f;
        // Both sizes are cast to float before dividing, so the ratio keeps its fraction instead of
        // truncating to 0 or 1.
        this.WORLD_HEIGHT = (float) glGraphics.getHeight()/(float)glGraphics.getWidth();
        this.WORLD_WIDTH_TO_PIXELS = glGraphics.getWidth() / WORLD_WIDTH;
        this.WORLD_HEIGHT_TO_PIXELS = glGraphics.getHeight() / WORLD_HEIGHT;
        
        tex_reg_gold = TextureManager.tex_region_results_gold_small;
        tex_reg_silver = TextureManager.tex_region_results_silver_small;
        tex_reg_bronze = TextureManager.tex_region_results_bronze_small;
        tex_reg_bad = TextureManager.tex_region_results_bad_small;
        tex_reg_no = TextureManager.tex_region_results_no;
                        
        // The background is centred in the world and given the world width for both sides.
        obj_menu_background = new ScreenObjectGL(
        		this, TextureManager.tex_region_menu_background, 
        		WORLD_WIDTH/2f, WORLD_HEIGHT/2f, WORLD_WIDTH, WORLD_WIDTH);
        
        // A 0.1 square whose centre sits 0.05 from the right and top edges, so it touches the
        // top-right corner; the share button below mirrors it in the top-left corner.
        obj_button_back_to_menu = new ScreenObjectButtonGL(
        		this, TextureManager.tex_region_menu_exit,
        		0.95f, WORLD_HEIGHT - 0.05f, 0.1f, 0.1f);
        
        obj_button_share_results = new ScreenObjectButtonGL(
        		this, TextureManager.tex_region_results_share_records,
        		0.05f, WORLD_HEIGHT - 0.05f, 0.1f, 0.1f);

        obj_button_signin = new ScreenObjectButtonGL(
        		this, TextureManager.tex_region_results_google_plus_sign_in,
        		0.2f, WORLD_HEIGHT*0.7f, 
        		0.1f, 0.1f, 0.5f);
        // The label is set to RIGHT_OUT alignment and given the localized sign-in text; update may
        // later swap it for the sign-out text.
        obj_button_signin.text.horizontal_alignment = HorizontalAlignment.RIGHT_OUT;        
        obj_button_signin.text.setText(this.game.getString(R.string.txt_signin));
        
        // Starts with the "off" picture; update switches it to the "on" picture while the sign-out
        // flag is set, as it does for achievements.
        obj_button_global_results = new ScreenObjectButtonGL(
        		this, TextureManager.tex_region_results_global_records_off,
        		0.5f, WORLD_HEIGHT*0.8f, 
        		0.1f, 0.1f, 0.5f);        
        obj_button_global_results.text.horizontal_alignment = HorizontalAlignment.RIGHT_OUT;        
        obj_button_global_results.text.setText(this.game.getString(R.string.txt_global_results));
        
        obj_button_achievements = new ScreenObjectButtonGL(
        		this, TextureManager.tex_region_results_achievements_off,
        		0.5f, WORLD_HEIGHT*0.6f, 
        		0.1f, 0.1f, 0.5f);        
        obj_button_achievements.text.horizontal_alignment = HorizontalAlignment.RIGHT_OUT;        
        obj_button_achievements.text.setText(this.game.getString(R.string.txt_achievements));        
        
        obj_text_records = new ScreenObjectTextGL(
        		this,
        		WORLD_WIDTH/2, WORLD_HEIGHT*0.95f,
        		WORLD_WIDTH, WORLD_HEIGHT*0.1f);
        obj_text_records.horizontal_alignment = HorizontalAlignment.CENTER;
        obj_text_records.setText(this.game.getString(R.string.txt_btn_game_records));
        
        // Each record row shares one y (0.5, 0.4, 0.3 or 0.2 of the height) across its label,
        // result text and medal; the label is left-aligned from x = 0.55 and ends with a colon.
        obj_text_firing = new ScreenObjectTextGL(
        		this,
        		WORLD_WIDTH/2+0.05f, WORLD_HEIGHT*0.5f,
        		WORLD_WIDTH, WORLD_HEIGHT*0.1f);
        obj_text_firing.horizontal_alignment = HorizontalAlignment.LEFT;
        obj_text_firing.setText(((GLGameActivity) game).getString(R.string.txt_btn_game_firing)+":");
        
        // Result x is 0.5 - 3H/40 - 0.1, right-aligned; with H = 1.7778 that is 0.5 - 0.1333 - 0.1
        // = 0.2667.
        obj_result_firing = new ScreenObjectTextGL(
        		this,
        		WORLD_WIDTH/2-3*WORLD_HEIGHT/40-0.1f, WORLD_HEIGHT*0.5f,
        		WORLD_WIDTH, WORLD_HEIGHT*0.1f);
        obj_result_firing.horizontal_alignment = HorizontalAlignment.RIGHT;
        
        // The medal is a square 0.1H wide at x = 1 - 3H/80 - 0.05; with H = 1.7778 it is 0.1778
        // wide, centred at 0.8833.
        obj_medal_firing = new ScreenObjectGL(
        		this,
        		WORLD_WIDTH-3*WORLD_HEIGHT/80-0.05f, WORLD_HEIGHT*0.5f,
        		WORLD_HEIGHT*0.1f, WORLD_HEIGHT*0.1f);
        
        obj_text_assemb = new ScreenObjectTextGL(
        		this,
        		WORLD_WIDTH/2+0.05f, WORLD_HEIGHT*0.4f,
        		WORLD_WIDTH, WORLD_HEIGHT*0.1f);
        obj_text_assemb.horizontal_alignment = HorizontalAlignment.LEFT;
        obj_text_assemb.setText(((GLGameActivity) game).getString(R.string.txt_btn_game_assembling)+":");
        
        obj_result_assemb = new ScreenObjectTextGL(
        		this,
        		WORLD_WIDTH/2-3*WORLD_HEIGHT/40-0.1f, WORLD_HEIGHT*0.4f,
        		WORLD_WIDTH, WORLD_HEIGHT*0.1f);
        obj_result_assemb.horizontal_alignment = HorizontalAlignment.RIGHT;
        
        obj_medal_assemb = new ScreenObjectGL(
        		this,
        		WORLD_WIDTH-3*WORLD_HEIGHT/80-0.05f, WORLD_HEIGHT*0.4f,
        		WORLD_HEIGHT*0.1f, WORLD_HEIGHT*0.1f);     
        
        obj_text_disassemb = new ScreenObjectTextGL(
        		this,
        		WORLD_WIDTH/2+0.05f, WORLD_HEIGHT*0.3f,
        		WORLD_WIDTH, WORLD_HEIGHT*0.1f);
        obj_text_disassemb.horizontal_alignment = HorizontalAlignment.LEFT;
        obj_text_disassemb.setText(((GLGameActivity) game).getString(R.string.txt_btn_game_disassembling)+":");
        
        obj_result_disassemb = new ScreenObjectTextGL(
        		this,
        		WORLD_WIDTH/2-3*WORLD_HEIGHT/40-0.1f, WORLD_HEIGHT*0.3f,
        		WORLD_WIDTH, WORLD_HEIGHT*0.1f);
        obj_result_disassemb.horizontal_alignment = HorizontalAlignment.RIGHT;
        
        obj_medal_disassemb = new ScreenObjectGL(
        		this,
        		WORLD_WIDTH-3*WORLD_HEIGHT/80-0.05f, WORLD_HEIGHT*0.3f,
        		WORLD_HEIGHT*0.1f, WORLD_HEIGHT*0.1f);

        obj_text_disass_assemb = new ScreenObjectTextGL(
        		this,
        		WORLD_WIDTH/2+0.05f, WORLD_HEIGHT*0.2f,
        		WORLD_WIDTH, WORLD_HEIGHT*0.1f);
        obj_text_disass_assemb.horizontal_alignment = HorizontalAlignment.LEFT;
        obj_text_disass_assemb.setText(((GLGameActivity) game).getString(R.string.txt_btn_game_disassembling_assembling)+":");
        
        obj_result_disass_assemb = new ScreenObjectTextGL(
        		this,
        		WORLD_WIDTH/2-3*WORLD_HEIGHT/40-0.1f, WORLD_HEIGHT*0.2f,
        		WORLD_WIDTH, WORLD_HEIGHT*0.1f);
        obj_result_disass_assemb.horizontal_alignment = HorizontalAlignment.RIGHT;
        
        obj_medal_disass_assemb = new ScreenObjectGL(
        		this,
        		WORLD_WIDTH-3*WORLD_HEIGHT/80-0.05f, WORLD_HEIGHT*0.2f,
        		WORLD_HEIGHT*0.1f, WORLD_HEIGHT*0.1f);        
        
        // Must run after all four medal and result objects exist, because it writes their pictures
        // and texts.
        reloadRecords();
                        
        // Each object built above is registered here; update and present reach them only through
        // this holder, while button clicks are read from the button fields directly.
        object_holder_controls = new ObjectHolder(this);
        object_holder_controls.addObj(obj_menu_background);
        object_holder_controls.addObj(obj_text_records);
        
        object_holder_controls.addObj(obj_text_firing);
        object_holder_controls.addObj(obj_result_firing);
        object_holder_controls.addObj(obj_medal_firing);        
        
        object_holder_controls.addObj(obj_text_assemb);
        object_holder_controls.addObj(obj_result_assemb);
        object_holder_controls.addObj(obj_medal_assemb);        
        
        object_holder_controls.addObj(obj_text_disassemb);
        object_holder_controls.addObj(obj_result_disassemb);
        object_holder_controls.addObj(obj_medal_disassemb);
        
        object_holder_controls.addObj(obj_text_disass_assemb);
        object_holder_controls.addObj(obj_result_disass_assemb);
        object_holder_controls.addObj(obj_medal_disass_assemb);
        
        object_holder_controls.addObj(obj_button_back_to_menu);
        object_holder_controls.addObj(obj_button_share_results);
        object_holder_controls.addObj(obj_button_global_results);
        object_holder_controls.addObj(obj_button_achievements);
        object_holder_controls.addObj(obj_button_signin);
        
	}
	
	/**
	 * Each of the four records is handled in the same way. A value above zero is compared with
	 * three integer resources in turn using strict less-than, and the first that is larger picks
	 * gold, silver or bronze; otherwise the medal is "bad". The value is then written as text. A
	 * value of zero or below counts as no record: the no-medal picture is shown and the result
	 * text is left as it was. For instance, with thresholds of 30, 60 and 90, a time of 45.5 gets
	 * silver and exactly 60 gets bronze.
	 */
	private void reloadRecords()
	{
		if(((MainActivityGL)game).getSettings().record_firing > 0)
		{
			// Boxing to Float lets toString print the time as stored, e.g. 45.5f becomes "45.5".
			Float res = ((MainActivityGL)game).getSettings().record_firing;
			// The chain assumes the three thresholds ascend; the first comparison that holds wins,
			// so a smaller later threshold would never be reached.
			if(res < game.getResources().getInteger(R.integer.firing_exelent_time))
			{
				obj_medal_firing.texture_region = tex_reg_gold;
			}
			else if(res < game.getResources().getInteger(R.integer.firing_good_time))
			{
				obj_medal_firing.texture_region = tex_reg_silver;
			}
			else if(res < game.getResources().getInteger(R.integer.firing_satisafctorily_time))
			{
				obj_medal_firing.texture_region = tex_reg_bronze;
			}
			else
			{
				obj_medal_firing.texture_region = tex_reg_bad;
			}
			obj_result_firing.setText(res.toString());
		}
		else
		{
	        obj_medal_firing.texture_region = tex_reg_no;
		}
		
		if(((MainActivityGL)game).getSettings().record_assembling > 0)
		{
			Float res = ((MainActivityGL)game).getSettings().record_assembling;
			if(res < game.getResources().getInteger(R.integer.assembling_exelent_time))
			{
				obj_medal_assemb.texture_region = tex_reg_gold;
			}
			else if(res < game.getResources().getInteger(R.integer.assembling_good_time))
			{
				obj_medal_assemb.texture_region = tex_reg_silver;
			}
			else if(res < game.getResources().getInteger(R.integer.assembling_satisafctorily_time))
			{
				obj_medal_assemb.texture_region = tex_reg_bronze;
			}
			else
			{
				obj_medal_assemb.texture_region = tex_reg_bad;
			}
			obj_result_assemb.setText(res.toString());
		}
		else
		{
	        obj_medal_assemb.texture_region = tex_reg_no;
		}
		
		if(((MainActivityGL)game).getSettings().record_disassembling > 0)
		{
			Float res = ((MainActivityGL)game).getSettings().record_disassembling;
			if(res < game.getResources().getInteger(R.integer.disassembling_exelent_time))
			{
				obj_medal_disassemb.texture_region = tex_reg_gold;
			}
			else if(res < game.getResources().getInteger(R.integer.disassembling_good_time))
			{
				obj_medal_disassemb.texture_region = tex_reg_silver;
			}
			else if(res < game.getResources().getInteger(R.integer.disassembling_satisafctorily_time))
			{
				obj_medal_disassemb.texture_region = tex_reg_bronze;
			}
			else
			{
				obj_medal_disassemb.texture_region = tex_reg_bad;
			}
			obj_result_disassemb.setText(res.toString());
		}
		else
		{
			obj_medal_disassemb.texture_region = tex_reg_no;
		}
		
		if(((MainActivityGL)game).getSettings().record_disassembling_assembling > 0)
		{
			Float res = ((MainActivityGL)game).getSettings().record_disassembling_assembling;
			if(res < game.getResources().getInteger(R.integer.disassembling_assembling_exelent_time))
			{
				obj_medal_disass_assemb.texture_region = tex_reg_gold;
			}
			else if(res < game.getResources().getInteger(R.integer.disassembling_assembling_good_time))
			{
				obj_medal_disass_assemb.texture_region = tex_reg_silver;
			}
			else if(res < game.getResources().getInteger(R.integer.disassembling_assembling_satisafctorily_time))
			{
				obj_medal_disass_assemb.texture_region = tex_reg_bronze;
			}
			else
			{
				obj_medal_disass_assemb.texture_region = tex_reg_bad;
			}
			obj_result_disass_assemb.setText(res.toString());
		}
		else
		{
			obj_medal_disass_assemb.texture_region = tex_reg_no;
		}			
	}

	/**
	 * Reused for every touch event instead of allocating a vector per event.
	 */
	Vector2 touchPos = new Vector2();
	@Override
	public void update(float deltaTime) {
        // The holder is updated before this frame's input is handled, so clicks below see object
        // state from this frame's update.
        object_holder_controls.update(deltaTime);
        
        List<IInput.TouchEvent> touchEvents = game.getInput().getTouchEvents();
		List<IInput.KeyEvent> keyEvents = game.getInput().getKeyEvents();
		
		int len = keyEvents.size(); 
		for(int i = 0; i < len; i++)
		{
			IInput.KeyEvent event = keyEvents.get(i);
			// Type 1 is treated as key-up; the back key returns to the previous screen, and the
			// loop keeps going over the remaining events.
			switch(event.type)
			{
				// key up
				case 1:
				// back key
				if(event.keyCode == KeyEvent.KEYCODE_BACK)
				{
					((MainActivityGL)game).setPrevScreen();
				}
				break;
				default:break;
			}
		}
				
        len = touchEvents.size();
        
        for(int i = 0; i < len; i++)
        {
        	IInput.TouchEvent event = touchEvents.get(i);
        	// Screen pixels are turned into world coordinates with the holder's camera before any
        	// object sees the touch.
        	object_holder_controls.camera.touchToWorld(touchPos.set(event.x, event.y));
        	
        	switch(event.type)
        	{
        		// touch down
        		case 0:
        			// Type 0 is touch-down and only reaches the holder; button actions wait for
        			// the matching touch-up.
        			object_holder_controls.onTouchDown(touchPos, event.pointer);
        			
        		break;
        		
        		// touch up
        		case 1:
        			// The holder handles the release first, and only then is each button's click()
        			// checked, so one touch-up can be read by every button in turn.
        			object_holder_controls.onTouchUp(touchPos, event.pointer);
                    
        			if(obj_button_back_to_menu.click())
                    {
                    	((MainActivityGL)game).setPrevScreen();
                    }
                    
                    if(obj_button_share_results.click())
                    {
                    	((MainActivityGL)game).shareMyRecordsInSocialMedia();
                    }
                    
                    // Pushing and showing leaderboards are posted to the activity's UI thread with
                    // runOnUiThread rather than run on the thread executing update; achievements
                    // below work the same way.
                    if(obj_button_global_results.click())
                    {
                    	((MainActivityGL)game).runOnUiThread(new  Runnable() {
            				
            				@Override
            				public void run() {
            					((MainActivityGL)game).getSettings().pushLeaderboards();
            					((MainActivityGL)game).getSettings().show_leaderboards();
            				}
            			});
                    }
                    
                    if(obj_button_achievements.click())
                    {
                    	((MainActivityGL)game).runOnUiThread(new  Runnable() {
            				
            				@Override
            				public void run() {
            					((MainActivityGL)game).getSettings().pushAchievements();
            					((MainActivityGL)game).getSettings().show_achievements();
            				}
            			});
                    }
                    
                    // Both settings flags are read when the click is handled, and each flag that
                    // is set triggers its own action, sign-in first.
                    if(obj_button_signin.click())
                    {
                    	if(((MainActivityGL)game).getSettings().show_sign_in)
	                    	((MainActivityGL)game).getSettings().signin();
	                    if(((MainActivityGL)game).getSettings().show_sign_out)
	                    	((MainActivityGL)game).getSettings().signout();      
                    }
                break;
                default:break;
        	}
        }
        
        // Runs every frame after input, so the buttons follow the settings flags even when they
        // change outside this screen. While the sign-out flag is set, the sign-in button shows the
        // sign-out picture and text and is made visible, and the online buttons show their "on"
        // pictures.
        if(((MainActivityGL)game).getSettings().show_sign_out)
        {
        	obj_button_signin.texture_region = TextureManager.tex_region_results_google_plus_sign_out;
        	obj_button_signin.text.setText(game.getString(R.string.txt_signout));
        	obj_button_signin.toggleVisibility(true);  
        	
        	obj_button_global_results.texture_region = TextureManager.tex_region_results_global_records_on;
        	obj_button_achievements.texture_region = TextureManager.tex_region_results_achievements_on;
        }
        // If both flags are set, this block runs last and its sign-in look wins.
        if(((MainActivityGL)game).getSettings().show_sign_in)
        {
        	obj_button_signin.texture_region = TextureManager.tex_region_results_google_plus_sign_in;
        	obj_button_signin.text.setText(game.getString(R.string.txt_signin));
        	obj_button_signin.toggleVisibility(true);
        	
        	obj_button_global_results.texture_region = TextureManager.tex_region_results_global_records_off;
        	obj_button_achievements.texture_region = TextureManager.tex_region_results_achievements_off;
        }        
        // With neither flag set, the sign-in button is hidden; the other two buttons keep
        // whichever pictures they last had.
        if(!((MainActivityGL)game).getSettings().show_sign_in && !((MainActivityGL)game).getSettings().show_sign_out)
        {
        	obj_button_signin.changeVisible(false);
        }
	}

	@Override
	public void present(float deltaTime) {
		// Only the colour buffer is cleared. Alpha test and source-alpha blending let transparent
		// parts of each texture show what was drawn before it.
		GL10 gl = glGraphics.getGL();
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        gl.glEnable(GL10.GL_ALPHA_TEST);		
		gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		// Every registered object is drawn through the holder; nothing on this screen draws on its
		// own.
		object_holder_controls.draw();
	}

	@Override
	public void pause() {
	}

	/**
	 * Resources are reloaded before the records, so the medals and texts are set again once the
	 * resources are back, and times saved since construction are shown.
	 */
	@Override
	public void resume() {
		((MainActivityGL)game).reloadAllResources();
		reloadRecords();
	}

	@Override
	public void dispose() {
	}

	/**
	 * The world size and scale getters return the values fixed in the constructor; they are not
	 * recomputed if the surface size changes later.
	 */
	@Override
	public float getWorldWidth() {
		return WORLD_WIDTH;
	}

	@Override
	public float getWorldHeight() {
		return WORLD_HEIGHT;
	}

	@Override
	public float getWorldWidthToPixels() {
		return WORLD_WIDTH_TO_PIXELS;
	}

	@Override
	public float getWorldHeightToPixels() {
		return WORLD_HEIGHT_TO_PIXELS;
	}

}
