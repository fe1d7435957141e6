/*
 * Supplies the game-specific half of a multi-mode puzzle game: it sets the shared options and
 * tile-size-dependent metrics, picks fonts and the menu background, builds the screen for each
 * mode, and makes the sprites shown in the menu. The preview sprites come from createSprite, which
 * hands them to a jewel builder in mode 0 or a specials builder in mode 1. Each builder loads its
 * sprite sheets once and keeps them in fields until releaseAssets drops them. Multi-item previews
 * are laid out through beginRow followed by appendRowItem, which share rowExtent and currentRow,
 * so a row must be started before anything is appended to it.
 */
import javax.microedition.lcdui.Image;

public class GameScreen extends BaseGame {
	private static int frameWidth;
	private static int frameHeight;
	
	// Declare variables specific for the game type;
	private Font2 font;
	private Sprite menuBackground;
	private Container menuSprite;
	private Sprite[] blastFrames;
	private Sprite bombsterFrame;
	private Sprite jewelSheet;
	private Sprite bombIcon;
	private Sprite missileIcon;
	private Sprite plusIconA;
	private Sprite plusIconB;

	private int rowExtent;
	private Group currentRow;

	public GameScreen() {
		super(ColorTable.getMIDlet(), -1, -1);

		// multiple options that are set in the menu
		modeCount = 3;			// number of game modes
		saveHighScores = true;			// whether to save high score information
		volume	= 100; 		// initial sound volume (1-100)
		initialFieldSize = 2;		// initial field size
		showExplosionAnimations = false;		// show animations when exploding?
		explosionTextColor = new int[] {227,0,26}; // initial textcolor when exploding
		explosionShadowColor = new int[] {133,29,5}; // initial shadowcolor when exploding
		showTextTicker = true;		// show textticker when exploding?
		showTickerBackground = false;		// show textticker background?

		Config.enabled = true;
		
		// Both steps scale with the tile: a 24-pixel tile gives gridStep 3 and slideDepth 4.
		gridStep = tileSize / 8;
		slideDepth = tileSize / 6;
		
		// Only the listed tile sizes set these metrics; any other size leaves borderWidth, padding
		// and the static arrow frame size as they were. frameWidth and frameHeight are read later
		// by loadImages to cut the arrow sheet.
		switch (tileSize) {
		case 8:
			borderWidth = 1;
			frameWidth = 9;
			frameHeight = 9;
			padding = 3;
			break;
		case 12:
			borderWidth = 3;
			frameWidth = 13;
			frameHeight = 13;
			padding = 3;
			break;
		case 18:
			borderWidth = 5;
			frameWidth = 17;
			frameHeight = 17;
			padding = 6;
			break;
		case 24:
			borderWidth = 8;
			frameWidth = 21;
			frameHeight = 21;
			padding = 8;
			break;
		case 36:
			borderWidth = 12;
			frameWidth = 34;
			frameHeight = 34;
			padding = 14;
			break;
		case 48:
			borderWidth = 20;
			frameWidth = 42;
			frameHeight = 42;
			padding = 20;
			break;
		case 72:
			borderWidth = 24;
			frameWidth = 68;
			frameHeight = 68;
			padding = 28;
			break;
		}
		
		// set initial sounds volume to loudest
		ColorTable.audio.setVolume(volume);
		
		// reset some variables before start
		splashImage = "splash_2.jpg";
		
		loadFont();
	}
    
    private void loadFont() {
    	// A font that is already loaded is kept, so later calls do nothing.
    	if (font != null) return;

    	try {
        	String resName;
        	if ("".equals("")) {
        		// Each tile size gets its own bitmap font resource; 48 and any unlisted size fall
        		// to the default branch.
        		switch (tileSize) {
	        		case 8:  
	        			resName = "/ErnestReg10pxCaps.gfnt"; 
	        			break;
	        		case 12:  
	        			resName = "/04b038px.gfnt";
	        			break;
	        		case 18:  
	        			resName = "/TeachersPetBold8px.gfnt";
	        			break;
	        		case 24: 
	            		resName = "/MaxxiBold20px.gfnt";
	            		break;
		            case 36:
		            	resName = "/Gothic821_22px.gfnt"; 
		            	break; 
		            case 72:
		            	resName = "/Gothic821_52px.gfnt";
		            	break; 
	            	default: 
	            		resName = "/Gothic821_32px.gfnt"; 
	            		break;
            	}

            	font = new Font2(resName);
        	}
        	else {
            	font = new Font2("");
        	}
		}
		catch (Exception e) {
			// If loading fails, font stays null, and getFont tries again on its next call.
			e.printStackTrace();
		}
	}
    
    public final void initPalette() {
		// The base colour is assigned before the inherited palette setup runs, so it is already in
		// place during that call.
		Palette.baseColor = new int[] {183, 253, 153};
		super.initPalette();
		// Resets the selected mode to the first one after the palette is built.
		gameMode = 0;
    }
    
    public final void releaseAssets() {
		// release your sprites here so they can be garbage collected
		super.releaseAssets();
		jewelSheet = null;
		bombIcon = null;
		missileIcon = null;
		plusIconA = null;
		plusIconB = null;
		blastFrames = null;
		bombsterFrame = null;
	}
    
    public final Container createSprite(String path) {
		// Mode 0 previews jewel items and mode 1 previews specials; any other mode gets null.
		switch (gameMode) {
			case 0:
				return createJewelSprite(path);

			case 1:
				return createSpecialSprite(path);
		}
		return null;
	}

	private final Container createSpecialSprite(String path) {
		// load special sprites on first use
		if (blastFrames == null) {
	        // reuse sprites of the running game
	        if (super.previousScreen != null) {
	        	blastFrames = BlastScreen.specialSprites;
	    		bombsterFrame = BlastScreen.bombsterSprite;
	        }
	        else { // load from our images
				try {
					Image img = ColorTable.createImage("blast.png");
					int offx = 0;
					int offy = 0;
					// The array has room for 11 entries but the loop fills only indices 0 to 9.
					blastFrames = new Sprite[11];
					// Frames are cut left to right and wrap to the next row of the sheet when offx
					// reaches the image width; for a 100-pixel sheet with 40-pixel tiles, offx
					// goes 0, 40, 80 and then wraps back to 0.
					for (int i=0;i < 10;i++) {
						blastFrames[i] = new Sprite(img, offx, offy,
								BlastScreen.tileWidth, BlastScreen.tileHeight, 1);
						offx += BlastScreen.tileWidth;
						if (offx >= img.getWidth()) {
							offx = 0;
							offy += BlastScreen.tileHeight;
						}
					}
					// The bombster frame sits at its own fixed place on the sheet, so it is cut
					// separately from the grid of frames.
					bombsterFrame = new Sprite(img, BlastScreen.bombsterX,BlastScreen.bombsterY,BlastScreen.bombsterWidth, BlastScreen.bombsterHeight, 2);
					bombsterFrame.setMode(2);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
	        }
		}

		// Tagged paths pick built-in previews; any other path falls through to the inherited
		// createSprite at the end.
		if (path.equals("<hoodies>")) {
			Group row = beginRow();
			appendRowItem(new Container(blastFrames[0]));
			appendRowItem(new Container(blastFrames[1]));
			appendRowItem(new Container(blastFrames[2]));
			appendRowItem(new Container(blastFrames[3]));
			appendRowItem(new Container(blastFrames[4]));
			appendRowItem(new Container(blastFrames[5]));
			return row;
		}
		else if (path.equals("<specials>")) {
			Group row = beginRow();
			appendRowItem(new Container(blastFrames[9]));	// 09 granny
			appendRowItem(new Container(blastFrames[1]));
			appendRowItem(new Container(blastFrames[8]));	// 08 copper
			appendRowItem(new Container(blastFrames[6]));	// 06 joker
			appendRowItem(new Container(bombsterFrame));	// bombster
			return row;
		}
		else if (path.equals("<granny>")) {
			return new Container(blastFrames[9]);	// 09 granny
		}
		else if (path.equals("<copper>")) {
			return new Container(blastFrames[8]);	// 08 copper
		}
		else if (path.equals("<joker>")) {
			return new Container(blastFrames[6]);	// 06 joker
		}
		else if (path.equals("<bombster>")) {
			return new Container(bombsterFrame);	// bombster
		}
		else if (path.equals("<doom>")) {
			return new Container(blastFrames[7]);	// 07 doom
		}
		
		return super.createSprite(path);
	}
	
	private final Container createJewelSprite(String path) {
		// load jewels
		if (jewelSheet == null) {
	        // reuse sprites of the running game
	        if (super.previousScreen != null) {
	        	// This cast requires the previous screen to be a SwapperScreen; if it is any other
	        	// type, the cast throws ClassCastException.
	        	SwapperScreen activity = (SwapperScreen)super.previousScreen;
	        	jewelSheet = activity.jewelSprites;
	        	bombIcon = activity.bombSprite;
	        	missileIcon = activity.missileSprite;
	        	plusIconA = activity.plusSprite;
	        	plusIconB = activity.plusSprite2;
	        }
	        else { // load from our images
	        	try {
					Image img = ColorTable.createImage("blast.png");
		        	jewelSheet = new Sprite(img, 0, 0, SwapperScreen.jewelWidth, SwapperScreen.jewelHeight, 11, 15, 8);
		        	Sprite sleepJewelSprite1 = new Sprite(img, 0+SwapperScreen.jewelWidth,SwapperScreen.specialsY, SwapperScreen.jewelWidth, SwapperScreen.jewelHeight, 1);
		        	Sprite sleepJewelSprite2 = new Sprite(img, 0+(SwapperScreen.jewelWidth << 1),SwapperScreen.specialsY, SwapperScreen.jewelWidth, SwapperScreen.jewelHeight, 1);
		        	// Frames 6 and 9 of the jewel sheet are replaced by images cut from the
		        	// specials row; the zapper and depth-charge previews below read exactly these
		        	// two frames.
		        	jewelSheet.setFrameImage(sleepJewelSprite1.getFrameImage(0),6);
		        	jewelSheet.setFrameImage(sleepJewelSprite2.getFrameImage(0),9);
		        	bombIcon = new Sprite(img, 0, 0+SwapperScreen.specialsY+SwapperScreen.jewelHeight, SwapperScreen.jewelWidth, SwapperScreen.jewelHeight, 1);
		        	missileIcon = new Sprite(img, 0+SwapperScreen.jewelWidth, 0+SwapperScreen.specialsY+SwapperScreen.jewelHeight, SwapperScreen.jewelWidth, SwapperScreen.jewelHeight, 1);
		        	plusIconA = new Sprite(img, 0, 0+ (SwapperScreen.jewelHeight << 2 ), SwapperScreen.jewelWidth, SwapperScreen.jewelHeight, 1);
		        	plusIconB = new Sprite(img, 0+SwapperScreen.jewelWidth, 0+ (SwapperScreen.jewelHeight << 2), SwapperScreen.jewelWidth, SwapperScreen.jewelHeight, 1);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
	        }
		}
		
		if (path.equals("<jewels>")) {
			Group row = beginRow();
			// Each item wraps a new Sprite around one frame image, so each row item has its own
			// sprite instead of drawing straight from the sheet.
			appendRowItem(new Container(new Sprite(jewelSheet.getFrameImage(0))));
			appendRowItem(new Container(new Sprite(jewelSheet.getFrameImage(1))));
			appendRowItem(new Container(new Sprite(jewelSheet.getFrameImage(2))));
			appendRowItem(new Container(new Sprite(jewelSheet.getFrameImage(3))));
			appendRowItem(new Container(new Sprite(jewelSheet.getFrameImage(4))));
			appendRowItem(new Container(new Sprite(jewelSheet.getFrameImage(5))));
			return row;
		}
		else if (path.equals("<bomb>")) {
			Group row = beginRow();
			appendRowItem(makeBombSprite(jewelSheet.getFrameImage(0), bombIcon));
			appendRowItem(makeBombSprite(jewelSheet.getFrameImage(1), bombIcon));
			appendRowItem(makeBombSprite(jewelSheet.getFrameImage(2), bombIcon));
			appendRowItem(makeBombSprite(jewelSheet.getFrameImage(3), bombIcon));
			appendRowItem(makeBombSprite(jewelSheet.getFrameImage(4), bombIcon));
			appendRowItem(makeBombSprite(jewelSheet.getFrameImage(5), bombIcon));
			return row;
		}
		else if (path.equals("<missile>")) {
			Group row = beginRow();
			appendRowItem(makeBombSprite(jewelSheet.getFrameImage(0), missileIcon));
			appendRowItem(makeBombSprite(jewelSheet.getFrameImage(1), missileIcon));
			appendRowItem(makeBombSprite(jewelSheet.getFrameImage(2), missileIcon));
			appendRowItem(makeBombSprite(jewelSheet.getFrameImage(3), missileIcon));
			appendRowItem(makeBombSprite(jewelSheet.getFrameImage(4), missileIcon));
			appendRowItem(makeBombSprite(jewelSheet.getFrameImage(5), missileIcon));
			return row;
		}
		else if (path.equals("<plus>")) {
			Group row = beginRow();
			// The two plus icons alternate across the six jewels, so A goes on even positions and
			// B on odd ones.
			appendRowItem(makeBombSprite(jewelSheet.getFrameImage(0), plusIconA));
			appendRowItem(makeBombSprite(jewelSheet.getFrameImage(1), plusIconB));
			appendRowItem(makeBombSprite(jewelSheet.getFrameImage(2), plusIconA));
			appendRowItem(makeBombSprite(jewelSheet.getFrameImage(3), plusIconB));
			appendRowItem(makeBombSprite(jewelSheet.getFrameImage(4), plusIconA));
			appendRowItem(makeBombSprite(jewelSheet.getFrameImage(5), plusIconB));
			return row;
		}
		else if (path.equals("<zapper>")) {
			return new Container(new Sprite(jewelSheet.getFrameImage(6)));
		}
		else if (path.equals("<depthcharge>")) {
			return new Container(new Sprite(jewelSheet.getFrameImage(9)));
		}
		
		return super.createSprite(path);
	}
	
	/**
	 * Stacks an icon over a jewel: the jewel is added first and the icon second. The same icon
	 * Sprite object is passed in for every jewel in a row.
	 */
	private static Container makeBombSprite(ImageSource jewel, Sprite bombicon) {
		Group group = new Group();
		group.add(new Container(new Sprite(jewel)));
		group.add(new Container(bombicon));
		return group;
	}

	private final Group beginRow() {
		// Resets the running width, so each row lays out from zero.
		rowExtent = 0;
		currentRow = new Group();
		return currentRow;
	}
	
	/**
	 * Places each item a quarter-tile after the previous one, then shifts the whole row left by
	 * half its extent so the row centres on its own origin. With 24-pixel tiles the gap is 6: the
	 * first item aligns at 6, rowExtent becomes that item's edge, and the row moves to minus half
	 * of that value.
	 */
	private final void appendRowItem(Container s) {
		currentRow.add(s);
		// leave free space between sprites;
		s.alignX(rowExtent + tileSize/4);
		rowExtent = s.getEdge();
		currentRow.coords[0] = 0 - rowExtent/2;
	}

	public final Screen createScreen(int mode) {
		// reset slowdown settings
		Group.slowDown = true;
		effectsEnabled = true;
		
		// reset colors
		BalloonGame.glowEnabled = true;
		BalloonGame.glowColor = new int[] {255, 255, 156};
		BlastScreen.highlightColor = new int[] {255, 255, 156};
		BlastScreen.accentColor = new int[] {230, 77, 14};
		BlastScreen.highlightEnabled = true;
    	checkGridSize();
		
		Screen screen;
		
        // Mode 0 is the swapper and mode 2 the balloon game; 1 and every other value build a
        // BlastScreen.
        switch (mode) {
			case 2:        		
				screen = new BalloonGame(this);
				break;
			case 0: 
				screen = new SwapperScreen(this); 
				break;
			default:
				screen = new BlastScreen(this);
				break;
        }

		return screen;
	}
	
	public final void loadMenu() {
		Group.slowDown = false; // don't slow down
		try {
    		Image backgroundImage = ColorTable.createImage("menubg.jpg"); 
            Config bgSprite = new Config(backgroundImage); 
    		menuBackground = new Sprite(bgSprite);
    		menuSprite = new Container(menuBackground);
    		// Centres the background horizontally and pins its top to the top of the display.
    		menuSprite.coords[0] = ColorTable.width / 2;
    		menuSprite.setTop(0);
    		menuSprite.drawAnchor = 0;
    		menuGroup.add(menuSprite);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// Runs even if the background failed to load, so the menu music still starts.
		showMenu();
	}
	
	public final void releaseMenu() {
		if (menuBackground != null) {
			menuBackground.clear();
			menuBackground = null;
		}
	}
	
	public final String getModeName(int mode) {
		// Mode 1 and any unknown mode both get the name at index 1.
		String[] names = {"Swapper", "Blast", "Slice"};
		switch (mode) {
			case 2:
				return names[2];
			case 0:
				return names[0];
		}
		
		return names[1];
	}
	
	public final void showMenu() {
		// Stops the current track before the theme starts, so the two never play at the same time.
		ColorTable.audio.stop();
		playMusic(musicFile("theme"), 0);
	}
	
	public final void loadImages() {
		// The sheet is laid out 2 by 2: column 0 holds indices 1 and 0, column 1 holds 3 and 2,
		// and the top row comes first.
		arrowSprites = new Sprite[4];	
		Image arrowsImage = null;
		try {
	        arrowsImage = ColorTable.createImage("arrows.png");  
	        Image menuIconImg = ColorTable.createImage("menu_icon.png");
	        menuIcon = new Sprite(menuIconImg);

	        /* 
	         * arrowSprites[1]	arrowSprites[3]
	         * arrowSprites[0]	arrowSprites[2]
	         */
		}
		catch (Exception e) {
	        // If either image fails to load, all four slots get empty sprites, so later code still
	        // finds a non-null entry in every slot.
	        arrowSprites[3] = new Sprite();
	        arrowSprites[1] = new Sprite();
	        arrowSprites[0] = new Sprite();
	        arrowSprites[2] = new Sprite();
			return;
		} 
		
        // Each arrow is one frame cut from the sheet at multiples of the frame size set in the
        // constructor; with 24-pixel tiles the frames are 21 by 21, and index 2 is cut at (21,
        // 21).
        arrowSprites[1] = new Sprite(arrowsImage, 0, 0, frameWidth, frameHeight,1);
        arrowSprites[3] = new Sprite(arrowsImage, frameWidth, 0, frameWidth, frameHeight,1);
        arrowSprites[0] = new Sprite(arrowsImage, 0, frameHeight, frameWidth, frameHeight,1);
        arrowSprites[2] = new Sprite(arrowsImage, frameWidth, frameHeight, frameWidth, frameHeight,1);
        
		return;
	}
	
	protected final void configureLevel() {
		
		NumberLabel.setFont(getFont());
		
		switch (gameMode) {
		case 0:
			// Modes 0 and 1 reserve no top margin.
			topOffset = 0;
			break;
		case 2:
			break;
		case 1:
			topOffset = 0;
			break;
		default:
			break;
		}

		switch (gameMode) {
		case 0:
			break;
		case 1:
			break;
			
		case 2:
	        // Only mode 2 reserves a top band, sized to the tile, and also sets the number label
	        // baseline.
	        switch (tileSize) {
	        case 8:
	    		topOffset = 7; 
	    		NumberLabel.baseline = 5;
	        	break;
	        case 12:
	    		topOffset = 13;
	    		NumberLabel.baseline = 5;
	        	break;
	        case 18:
	    		topOffset = 20; 
	    		NumberLabel.baseline = 6;
	        	break;
	        case 24:
        		topOffset = 24;
        		NumberLabel.baseline = 8;
            	break;
	        case 36:
        		topOffset = 36;
        		NumberLabel.baseline = 14;
        		break;
	        case 48:
        		topOffset = 56;
        		NumberLabel.baseline = 23;
        		break; 
	        case 72:
        		topOffset = 72;
        		NumberLabel.baseline = 28;
        		break;
        	}
			break;
			
		default:
			break;
		}
	}
	
	protected final void computeSpace() {
		switch (tileSize) {
		// The total height is set per tile size and then reduced by the current topOffset; for
		// mode 2 with 24-pixel tiles that gives 480 - 24 = 456.
		case 8: 	    height = 160;
			break;
		case 12: 	height = 220;
			break;
	    case 18: 	height = 320;
	    	break;
		case 24: 	height = 480;
			break; 
		         
	    case 36: 	height = 640;
	    	break;
	    	
	    case 48: 	height = 960;
    		break;
		         
	    case 72: 	height = 1280;
    		break;
		}
		height -= topOffset;	
	}
	
	public final void loadHudFont() {
		try {
			// The resource name is fixed here, so the size table below it is not used.
			String resName = "/MaxxiBold20px.gfnt"; 
			if (resName.equals("")) {
				switch (tileSize) {
	        		case 8:  
	        			resName = "/04b038px.gfnt"; 
	        			break;
	        		case 12:  
	        			resName = "/TeachersPetBold8px.gfnt"; 
	        			break;
	        		case 18:  
	        			resName = "/MaxxiBold20px.gfnt"; 
	        			break;
	            	case 36: 
	            		resName = "/Gothic821_32px.gfnt";
	            		break;
	            	case 48: 
		            	resName = "/Gothic821_52px.gfnt";
		            	break; 
		            case 72:
		            	resName = "/Gothic821_64px.gfnt";
		            	break; 
		            default: 
		            	resName = "/Gothic821_22px.gfnt";
		            	break; 
				}
			}
			
        	// If construction throws, the exception is printed and hudFont keeps whatever it held
        	// before.
        	super.hudFont = new Font2(resName);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public final boolean onSpriteEvent(Container s, int event,
			int arg0, int arg1) {

		return super.onSpriteEvent(s, event, arg0, arg1);
	}
	
	public final ImageSource newSpriteAt(int frame, int s_kind, int attr, int sprite_state) {
		// Every sprite image requested through this method is a new Particle built from the four
		// given values.
		return new Particle(frame, s_kind, attr, sprite_state);
	}
	public final Font2 getFont() {
		// Loads the font on demand if an earlier attempt left it null.
		if (font == null) loadFont();
		return font;
	}
}
