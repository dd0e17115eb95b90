/*
 * Runs one level of a grid-based bomb game: loading, an opening reveal, play, a pause menu and the
 * overlays between lives and levels, chosen each frame by the state switch in render. loadLevel
 * builds the map, the collision grid and the sprites array and sets state 0. render then loads one
 * asset per frame through loadNextAsset and moves on to the reveal (state 2). During play (state
 * 1), drawGameplay paints the scene and advances the blast, monsters, special attack and pickups.
 * updatePlayer and updateMenu turn key flags into player steps, map scrolls and menu choices.
 * gamePhase puts start, death and level-clear overlays on top of play, and subState steps through
 * each one.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Receives onSpriteHit and onSpriteBlocked, and loadLevel stores this instance in the player's
 * scene field. Cell coordinates are 1-based, and tileGrid is indexed [column-1][row-1] after the
 * scroll offset in cells is added.
 */
public final class GameScreen implements TileEventListener
{

	/**
	 * Builds the five HUD counters on the canvas digit strip, gamecanvas.images[10]. Minutes and
	 * seconds get two fixed digits and the others one, and the timer starts at 01:00. The loading
	 * sprite is centred horizontally 30 px above the bottom edge. state starts at -1, which
	 * render's default branch draws as nothing, so loadLevel must run before anything appears.
	 */
	public GameScreen(GameCanvas gamecanvas)
	{
		// Five pages of help lines. loadLevel picks one at random for the loading screen, and
		// render centres each line of it.
		helpText = (new String[][]{
			new String[] {
				"\u5DE6\u8F6F\u4EF6\u7CFB\u7EDF\u83DC\u5355", "\u4E2D\u53EF\u4EE5\u8BBE\u7F6E\u97F3\u4E50"
			}, new String[] {
				"\u53EA\u6709\u5F53\u4EBA\u7269\u505C\u6B62", "\u8D70\u52A8\u7684\u65F6\u5019\uFF0C\u624D", "\u80FD\u91CA\u653E\u70B8\u5F39\u3002"
			}, new String[] {
				"\u97F3\u4E50\u8BBE\u7F6E\u4E2D\u5DE6\u53F3", "\u5BFC\u822A\u952E\u80FD\u8BBE\u7F6E\u97F3", "\u91CF\u5927\u5C0F\uFF0C\u786E\u5B9A\u952E", "\u80FD\u5173\u95ED/\u5F00\u542F", "\u97F3\u4E50"
			}, new String[] {
				"\u5728\u5BF9\u8BDD\u7684\u65F6\u5019\uFF0C", "\u63090\u952E\u53EF\u4EE5\u76F4\u63A5", "\u8DF3\u8FC7\u5BF9\u8BDD\u3002"
			}, new String[] {
				"\u6240\u6709\u7684\u9053\u5177\u53EA", "\u80FD\u9002\u7528\u4E8E\u5F53\u524D", "\u5173\u5361\uFF0C\u4E0D\u80FD\u7528", "\u5728\u5176\u4ED6\u5173\u5361\u3002"
			}
		});
		// Milliseconds between placing a bomb and its blast. drawGameplay compares the fuse age
		// with it, and pickup type 2 lowers it to 2500.
		fuseDelay = 5000;
		menuItemCount = 5;
		// Sets how many steps the blast spreads in each direction and sizes effects at four slots
		// per step. It starts at 2, pickup type 3 raises it to 4, and resetStage puts it back to
		// 2.
		maxBombs = 2;
		monsterRandom = new Random();
		// -1 in both coordinates means no pending cell; onSpriteBlocked puts them back to -1.
		pendingX = -1;
		pendingY = -1;
		seconds = new DigitDisplay(gamecanvas.images[10], 10);
		minutes = new DigitDisplay(gamecanvas.images[10], 10);
		lives = new DigitDisplay(gamecanvas.images[10], 10);
		stockCounter = new DigitDisplay(gamecanvas.images[10], 10);
		killCounter = new DigitDisplay(gamecanvas.images[10], 10);
		// Setting both digit count and minimum digits to 1 keeps the kill figure at one character;
		// seconds and minutes below use 2, so 5 seconds shows as two digits.
		killCounter.setDigitCount(1);
		killCounter.setMinDigits(1);
		stockCounter.setDigitCount(1);
		stockCounter.setMinDigits(1);
		seconds.setDigitCount(2);
		seconds.setMinDigits(2);
		lives.setDigitCount(1);
		lives.setMinDigits(1);
		minutes.setDigitCount(2);
		minutes.setMinDigits(2);
		minutes.setValue(1);
		seconds.setValue(0);
		random = new Random();
		// Font.getFont(0, 0, 8) asks MIDP for the system face, plain style, small size; the help
		// page on the loading screen uses it.
		smallFont = Font.getFont(0, 0, 8);
		game = gamecanvas;
		loadingSprite = new AnimationControl("loading.spx");
		loadingSprite.active = true;
		loadingSprite.setAction(0);
		// Four flame slots per blast step, indexed bombRange*4 plus 0 up, 1 down, 2 left, 3 right;
		// with maxBombs 2 that is 8 slots.
		effects = new Player[maxBombs * 4];
		// One hit effect per direction, in the same up, down, left, right order; each shows a
		// breakable cell being cleared.
		hitEffects = new Player[4];
		loadingSprite.moveX(gamecanvas.getWidth() / 2);
		loadingSprite.moveY(gamecanvas.getHeight() - 30);
		// Play mode -1 is the mode used here for idle and walking actions; one-shot animations
		// whose finished flag gets polled use modes 1 and 2.
		loadingSprite.setPlayMode(-1);
		loadingSprite.isLoaded();
		pickupList = new Vector();
		state = -1;
	}

	/**
	 * Runs once per frame. checkTimeLimit goes first so a trial cutoff takes effect before
	 * drawing. States: 0 loading, 1 play, 2 opening reveal, 3 pause menu, 4 volume, 5 mission
	 * hint, 7 exit bar, 8 closing wipe after a lost life, 9 final screen; 6 and -1 draw nothing.
	 */
	public final void render(Graphics g)
	{
		checkTimeLimit();
		switch(state)
		{
		case 8:
			drawTransition(g);
			break;

		case 0:
			g.setColor(0);
			g.fillRect(0, 0, game.getWidth(), game.getHeight());
			g.setColor(0xffffff);
			g.setFont(smallFont);
			// Each help line is centred and placed one small-font height below the last, starting
			// 10 px from the top.
			for(int k = 0; k < helpText[helpIndex].length; k++)
				g.drawString(helpText[helpIndex][k], (game.getWidth() - smallFont.stringWidth(helpText[helpIndex][k])) / 2, 10 + k * smallFont.getHeight(), 0);

			loadingSprite.paint(g);
			g.setColor(0xffcc02);
			// The bar starts at (width - 92) / 2, sits 39 px above the bottom and is 3 px tall;
			// its width grows by loadStep for every step loadNextAsset takes.
			g.fillRect((game.getWidth() - 92) / 2, game.getHeight() - 39, loadProgress, 3);
			// Short-circuit order matters: map.loadTileset is only called once loadNextAsset
			// reports every step done, and it is tried again each frame until it returns true.
			// Setting timeLimitStart here starts the trial clock.
			if(loadNextAsset() && map != null && map.loadTileset())
			{
				state = 2;
				timeLimitStart = System.currentTimeMillis();
				transitionProgress = 0;
				return;
			}
			break;

		case 1:
			drawGameplay(g);
			break;

		case 3:
			map.paint(g);
			map.drawObjects(g);
			drawMenu(g);
			game.drawSoftKeys(g);
			break;

		case 2:
			// Clips to a vertical band centred on screen and 2 * transitionProgress wide. On a 176
			// px screen with progress 10, the clip starts at x 78 and is 20 px wide, so the map
			// opens from the centre by 5 px per side each frame.
			g.setClip(-(transitionProgress - game.getWidth() / 2), 0, transitionProgress * 2, game.getHeight());
			map.paint(g);
			map.drawObjects(g);
			transitionProgress += 5;
			// When the band covers the screen, canvas state 20 is set and the current level's
			// story text is shown with images[7]. The last line index is passed as length - 1.
			if(transitionProgress >= game.getWidth() / 2)
			{
				game.state = 20;
				game.showDialog(GameData.storyTexts[game.currentWorld][game.currentLevel], images[7], GameData.storyTexts[game.currentWorld][game.currentLevel].length - 1, null);
			}
			break;

		case 4:
			game.drawVolumeMenu(g);
			break;

		case 5:
			// The hint panel images[9] is centred. The title goes 10 px below its top and each
			// hint line one font height further down.
			g.drawImage(images[9], (game.getWidth() - images[9].getWidth()) / 2, (game.getHeight() - images[9].getHeight()) / 2, 0);
			g.setColor(0xff0000);
			g.setFont(game.font);
			g.drawString("\u5F53\u524D\u4EFB\u52A1", (game.getWidth() - game.font.stringWidth("\u5F53\u524D\u4EFB\u52A1")) / 2, (game.getHeight() - images[9].getHeight()) / 2 + 10, 0);
			g.setColor(0);
			for(int l = 0; l < GameData.hintTexts[game.currentWorld][game.currentLevel].length; l++)
				g.drawString(GameData.hintTexts[game.currentWorld][game.currentLevel][l], (game.getWidth() - game.font.stringWidth(GameData.hintTexts[game.currentWorld][game.currentLevel][l])) / 2, (game.getHeight() - images[9].getHeight()) / 2 + 10 + game.font.getHeight() + game.font.getHeight() * l, 0);

			// The soft key closes the hint and returns to the pause menu.
			if(game.softPressed)
				state = 3;
			break;

		case 9:
			drawEndScreen(g);
			break;

		case 7:
			game.drawExitBar(g);
			break;

		case 6:
		default:
			return;
		}
	}

	/**
	 * Reached through state 9 after the last level of the last world; any key returns to the intro
	 * through resetIntro.
	 */
	private void drawEndScreen(Graphics g)
	{
		g.setColor(0);
		g.setFont(game.font);
		g.fillRect(0, 0, game.getWidth(), game.getHeight());
		g.setColor(0xffffff);
		g.drawString("\u606d\u559c\u4f60\u901a\u5173\u4e86", (game.getWidth() - game.font.stringWidth("\u606d\u559c\u4f60\u901a\u5173\u4e86")) / 2, game.getHeight() / 2, 0);
		if(game.anyKeyPressed)
			game.resetIntro();
	}

	/**
	 * Used in state 8 after a life is lost. In subState 0, black bars close in from both sides at
	 * 5 px per frame. Once they pass half the width, subState 1 rebuilds the stage and positions
	 * and switches to the state 2 reveal. resetStage sets gamePhase to 1, so the start banner
	 * plays again.
	 */
	private void drawTransition(Graphics g)
	{
		if(subState == 0)
		{
			g.setColor(0);
			g.fillRect(0, 0, transitionProgress, game.getHeight());
			g.fillRect(game.getWidth() - transitionProgress, 0, transitionProgress, game.getHeight());
			transitionProgress += 5;
			if(transitionProgress > game.getWidth() / 2)
				subState = 1;
		} else
		if(subState == 1)
		{
			resetStage();
			resetPositions();
			state = 2;
			transitionProgress = 0;
		}
	}

	/**
	 * The player dies when its cell equals (i, j). killSprite switches it to action 12 and enters
	 * the death phase.
	 */
	private void triggerAtCell(int i, int j)
	{
		if(sprites[1].row == i && sprites[1].col == j)
			killSprite(sprites[1]);
	}

	/**
	 * Does one blast step every 20 ms or more while bombPhase is set. sprites[0].row and col act
	 * as a cursor that goes back to the bomb cell (targetRow, targetCol) before each direction.
	 * Each step moves the cursor bombRange + 1 cells out in every direction still open. A cell
	 * whose tileGrid value is in solidTiles closes that direction. If that value is -2, the cell
	 * is cleared to -1 in both tileGrid and breakableLayer and a hit effect plays there.
	 */
	private void updateExplosions()
	{
		if(bombPhase)
		{
			if(System.currentTimeMillis() - lastBombTime > 20L)
			{
				lastBombTime = System.currentTimeMillis();
				if(bombInitialized == 0)
				{
					bombInitialized = 1;
					// Undoes the -13 px offset used when the bomb was drawn. With 16 px tiles, a
					// bomb at column 5 is drawn at x 67, and (67 + 13) / 16 gives column 5 again.
					sprites[0].targetRow = sprites[0].row = (sprites[0].posY + 13) / map.tileHeight;
					sprites[0].targetCol = sprites[0].col = (sprites[0].posX + 13) / map.tileWidth;
				} else
				{
					sprites[0].row = sprites[0].targetRow;
					sprites[0].col = sprites[0].targetCol;
				}
				// The bomb's own cell is hit first: monsters on it start dying and the player
				// there dies.
				animateAtCell(sprites[0].row, sprites[0].col);
				triggerAtCell(sprites[0].row, sprites[0].col);
				if(spreadUp)
				{
					// Step 0 checks the neighbouring cell and step 1 the cell two away, because
					// the offset is bombRange + 1.
					sprites[0].row -= bombRange + 1;
					// The grid is read at row - 1, so the cursor must stay at row 1 or below;
					// otherwise the up direction is skipped for this step.
					if(sprites[0].row - 1 >= 0)
					{
						for(int j = 0; j < solidTiles.length; j++)
							if(tileGrid[Math.abs(targetOffsetX) + sprites[0].col - 1][Math.abs(targetOffsetY) + sprites[0].row - 1] != solidTiles[j])
								continue;
							else
							{
								spreadUp = false;
								if(tileGrid[Math.abs(targetOffsetX) + sprites[0].col - 1][Math.abs(targetOffsetY) + sprites[0].row - 1] == -2)
								{
									tileGrid[Math.abs(targetOffsetX) + sprites[0].col - 1][Math.abs(targetOffsetY) + sprites[0].row - 1] = -1;
									breakableLayer[Math.abs(targetOffsetX) + sprites[0].col - 1][Math.abs(targetOffsetY) + sprites[0].row - 1] = -1;
									// The hit effect is created once per direction from the
									// level's item sprite file and reused by later blasts. It is
									// placed 10 px left of the cell's pixel corner.
									if(hitEffects[0] == null)
										hitEffects[0] = new Player(GameData.itemSpriteNames[game.currentWorld], 0);
									hitEffects[0].setAction(0);
									hitEffects[0].active = true;
									hitEffects[0].setPlayMode(1);
									// Takes its draw layer from sprites[3], the item sprite
									// created in loadLevel.
									hitEffects[0].layer = sprites[3].layer;
									hitEffects[0].setPosition(sprites[0].col * map.tileWidth - 10, sprites[0].row * map.tileHeight);
								}
							}

						// Runs even when the direction has just closed, so a player standing in
						// the blocked cell is still hit.
						triggerAtCell(sprites[0].row, sprites[0].col);
						// A flame is only shown while the direction is still open. With maxBombs 2
						// the up flames use slots 0 and 4. Each flame sits 15 px up and left of
						// the cell corner.
						if(spreadUp)
						{
							if(effects[bombRange * 4] == null)
							{
								effects[bombRange * 4] = new Player("baozha.spx", 0);
								effects[bombRange * 4].layer = sprites[0].layer;
							}
							effects[bombRange * 4].col = sprites[0].col;
							effects[bombRange * 4].row = sprites[0].row;
							effects[bombRange * 4].setAction(1);
							effects[bombRange * 4].setPlayMode(1);
							effects[bombRange * 4].setPosition(effects[bombRange * 4].col * map.tileWidth - 15, effects[bombRange * 4].row * map.tileHeight - 15);
							effects[bombRange * 4].active = true;
						}
					}
					// Monsters in the reached cell start dying even if the cell stopped the
					// spread.
					animateAtCell(sprites[0].row, sprites[0].col);
				}
				// bombInitialized is already 1 at this point, so this only moves the cursor back
				// to the bomb cell before the next direction.
				if(bombInitialized == 0)
				{
					bombInitialized = 1;
					sprites[0].targetRow = sprites[0].row = (sprites[0].posY + 13) / map.tileHeight;
					sprites[0].targetCol = sprites[0].col = (sprites[0].posX + 13) / map.tileWidth;
				} else
				{
					sprites[0].row = sprites[0].targetRow;
					sprites[0].col = sprites[0].targetCol;
				}
				if(spreadDown)
				{
					sprites[0].row += bombRange + 1;
					// tileGrid[0].length is the row count, because the grid is indexed by column
					// first.
					if(sprites[0].row - 1 < tileGrid[0].length)
					{
						for(int k = 0; k < solidTiles.length; k++)
							if(tileGrid[Math.abs(targetOffsetX) + sprites[0].col - 1][Math.abs(targetOffsetY) + sprites[0].row - 1] != solidTiles[k])
								continue;
							else
							{
								spreadDown = false;
								if(tileGrid[Math.abs(targetOffsetX) + sprites[0].col - 1][Math.abs(targetOffsetY) + sprites[0].row - 1] == -2)
								{
									tileGrid[Math.abs(targetOffsetX) + sprites[0].col - 1][Math.abs(targetOffsetY) + sprites[0].row - 1] = -1;
									breakableLayer[Math.abs(targetOffsetX) + sprites[0].col - 1][Math.abs(targetOffsetY) + sprites[0].row - 1] = -1;
									if(hitEffects[1] == null)
										hitEffects[1] = new Player(GameData.itemSpriteNames[game.currentWorld], 0);
									hitEffects[1].active = true;
									hitEffects[1].setAction(0);
									hitEffects[1].setPlayMode(1);
									hitEffects[1].layer = sprites[3].layer;
									hitEffects[1].setPosition(sprites[0].col * map.tileWidth - 10, sprites[0].row * map.tileHeight);
								}
							}

						triggerAtCell(sprites[0].row, sprites[0].col);
						if(spreadDown)
						{
							if(effects[bombRange * 4 + 1] == null)
							{
								effects[bombRange * 4 + 1] = new Player("baozha.spx", 0);
								effects[bombRange * 4 + 1].layer = sprites[0].layer;
							}
							effects[bombRange * 4 + 1].col = sprites[0].col;
							effects[bombRange * 4 + 1].row = sprites[0].row;
							effects[bombRange * 4 + 1].setAction(1);
							effects[bombRange * 4 + 1].setPlayMode(1);
							effects[bombRange * 4 + 1].setPosition(effects[bombRange * 4 + 1].col * map.tileWidth - 15, effects[bombRange * 4 + 1].row * map.tileHeight - 15);
							effects[bombRange * 4 + 1].active = true;
						}
					}
					animateAtCell(sprites[0].row, sprites[0].col);
				}
				if(bombInitialized == 0)
				{
					bombInitialized = 1;
					sprites[0].targetRow = sprites[0].row = (sprites[0].posY + 13) / map.tileHeight;
					sprites[0].targetCol = sprites[0].col = (sprites[0].posX + 13) / map.tileWidth;
				} else
				{
					sprites[0].row = sprites[0].targetRow;
					sprites[0].col = sprites[0].targetCol;
				}
				if(spreadLeft)
				{
					sprites[0].col -= bombRange + 1;
					if(sprites[0].col - 1 >= 0)
					{
						for(int l = 0; l < solidTiles.length; l++)
							if(tileGrid[Math.abs(targetOffsetX) + sprites[0].col - 1][Math.abs(targetOffsetY) + sprites[0].row - 1] != solidTiles[l])
								continue;
							else
							{
								spreadLeft = false;
								if(tileGrid[Math.abs(targetOffsetX) + sprites[0].col - 1][Math.abs(targetOffsetY) + sprites[0].row - 1] == -2)
								{
									tileGrid[Math.abs(targetOffsetX) + sprites[0].col - 1][Math.abs(targetOffsetY) + sprites[0].row - 1] = -1;
									breakableLayer[Math.abs(targetOffsetX) + sprites[0].col - 1][Math.abs(targetOffsetY) + sprites[0].row - 1] = -1;
									if(hitEffects[2] == null)
										hitEffects[2] = new Player(GameData.itemSpriteNames[game.currentWorld], 0);
									hitEffects[2].active = true;
									hitEffects[2].setAction(0);
									hitEffects[2].setPlayMode(1);
									hitEffects[2].layer = sprites[3].layer;
									hitEffects[2].setPosition(sprites[0].col * map.tileWidth - 10, sprites[0].row * map.tileHeight);
								}
							}

						triggerAtCell(sprites[0].row, sprites[0].col);
						if(spreadLeft)
						{
							if(effects[bombRange * 4 + 2] == null)
							{
								effects[bombRange * 4 + 2] = new Player("baozha.spx", 0);
								effects[bombRange * 4 + 2].layer = sprites[0].layer;
							}
							effects[bombRange * 4 + 2].col = sprites[0].col;
							effects[bombRange * 4 + 2].row = sprites[0].row;
							effects[bombRange * 4 + 2].setAction(1);
							effects[bombRange * 4 + 2].setPlayMode(1);
							effects[bombRange * 4 + 2].setPosition(effects[bombRange * 4 + 2].col * map.tileWidth - 15, effects[bombRange * 4 + 2].row * map.tileHeight - 15);
							effects[bombRange * 4 + 2].active = true;
						}
					}
					animateAtCell(sprites[0].row, sprites[0].col);
				}
				if(bombInitialized == 0)
				{
					bombInitialized = 1;
					sprites[0].targetRow = sprites[0].row = (sprites[0].posY + 13) / map.tileHeight;
					sprites[0].targetCol = sprites[0].col = (sprites[0].posX + 13) / map.tileWidth;
				} else
				{
					sprites[0].row = sprites[0].targetRow;
					sprites[0].col = sprites[0].targetCol;
				}
				if(spreadRight)
				{
					sprites[0].col += bombRange + 1;
					// tileGrid.length is the column count, so this bounds the rightward spread.
					if(sprites[0].col - 1 < tileGrid.length)
					{
						for(int i1 = 0; i1 < solidTiles.length; i1++)
							if(tileGrid[Math.abs(targetOffsetX) + sprites[0].col - 1][Math.abs(targetOffsetY) + sprites[0].row - 1] != solidTiles[i1])
								continue;
							else
							{
								spreadRight = false;
								if(tileGrid[Math.abs(targetOffsetX) + sprites[0].col - 1][Math.abs(targetOffsetY) + sprites[0].row - 1] == -2)
								{
									tileGrid[Math.abs(targetOffsetX) + sprites[0].col - 1][Math.abs(targetOffsetY) + sprites[0].row - 1] = -1;
									breakableLayer[Math.abs(targetOffsetX) + sprites[0].col - 1][Math.abs(targetOffsetY) + sprites[0].row - 1] = -1;
									if(hitEffects[3] == null)
										hitEffects[3] = new Player(GameData.itemSpriteNames[game.currentWorld], 0);
									hitEffects[3].active = true;
									hitEffects[3].setAction(0);
									hitEffects[3].setPlayMode(1);
									hitEffects[3].layer = sprites[3].layer;
									hitEffects[3].setPosition(sprites[0].col * map.tileWidth - 10, sprites[0].row * map.tileHeight);
								}
							}

						triggerAtCell(sprites[0].row, sprites[0].col);
						if(spreadRight)
						{
							if(effects[bombRange * 4 + 3] == null)
							{
								effects[bombRange * 4 + 3] = new Player("baozha.spx", 0);
								effects[bombRange * 4 + 3].layer = sprites[0].layer;
							}
							effects[bombRange * 4 + 3].col = sprites[0].col;
							effects[bombRange * 4 + 3].row = sprites[0].row;
							effects[bombRange * 4 + 3].setAction(1);
							effects[bombRange * 4 + 3].setPlayMode(1);
							effects[bombRange * 4 + 3].setPosition(effects[bombRange * 4 + 3].col * map.tileWidth - 15, effects[bombRange * 4 + 3].row * map.tileHeight - 15);
							effects[bombRange * 4 + 3].active = true;
						}
					}
					animateAtCell(sprites[0].row, sprites[0].col);
				}
				// All four directions have had this step. After maxBombs steps the blast ends: 2
				// cells each way by default and 4 after pickup type 3.
				bombRange++;
				if(bombRange >= maxBombs)
					bombPhase = false;
			}
		}
	}

	/**
	 * Starts the death animation of every monster at cell (i, j), given relative to the screen.
	 * Monster slots begin at index 4.
	 */
	private void animateAtCell(int i, int j)
	{
		for(int l = 4; l < sprites.length; l++)
		{
			// A monster matches if its current cell matches using the current scroll, or its
			// target cell matches using the target scroll, so one caught between cells is hit too.
			// Actions 8 and up are skipped so that a death already running is not restarted.
			if(sprites[l] == null || !(i + Math.abs(offsetY) == sprites[l].row && j + Math.abs(offsetX) == sprites[l].col || i + Math.abs(targetOffsetY) == sprites[l].targetRow && j + Math.abs(targetOffsetX) == sprites[l].targetCol) || sprites[l].action >= 8)
				continue;
			// Idle actions 0-3 go through monsterActions column action+8 and walking actions 4-7
			// through action+4, so both land in columns 8 to 11. A resulting action of 12 plays
			// with mode 1 and any other with mode 2.
			if(sprites[l].action < 4)
			{
				byte byte0 = (byte)(sprites[l].action + 8);
				sprites[l].setAction(GameData.monsterActions[sprites[l].monsterType][byte0]);
				if(GameData.monsterActions[sprites[l].monsterType][byte0] == 12)
					sprites[l].setPlayMode(1);
				else
					sprites[l].setPlayMode(2);
			} else
			{
				byte byte1 = (byte)(sprites[l].action + 4);
				sprites[l].setAction(GameData.monsterActions[sprites[l].monsterType][byte1]);
				if(GameData.monsterActions[sprites[l].monsterType][byte1] == 12)
					sprites[l].setPlayMode(1);
				else
					sprites[l].setPlayMode(2);
			}
		}
	}

	/**
	 * Deactivates monsters whose death animation (action above 7) has finished. In mode 4 levels
	 * it counts the goal type. Any drop item becomes a Blinker at the monster's map pixel
	 * position: with 16 px tiles, column 5 and offsetX 0, x is (5 - 1) * 16 = 64.
	 */
	private void collectKilledMonsters()
	{
		for(int i = 4; i < sprites.length; i++)
		{
			if(sprites[i] == null || sprites[i].action <= 7 || !sprites[i].finished || !sprites[i].isVisible())
				continue;
			sprites[i].active = false;
			if(GameData.levelModes[game.currentWorld][game.currentLevel] == 4)
			{
				if(sprites[i].monsterType == GameData.levelGoals[game.currentWorld][game.currentLevel][0])
				{
					kills++;
					killCounter.setValue(kills);
				}
				// Mode 4 levels count only the type in levelGoals[..][0] and complete at the
				// count in [1].
				if(kills >= GameData.levelGoals[game.currentWorld][game.currentLevel][1])
					levelComplete = true;
			}
			if(sprites[i].dropItem > -1)
				pickupList.addElement(new Blinker(sprites[i].dropItem, (sprites[i].col - 1) * map.tileWidth + offsetX * map.tileWidth, (sprites[i].row - 1) * map.tileHeight + offsetY * map.tileHeight));
		}

	}

	/**
	 * Gives each monster on screen that is alive and standing still one AI roll per frame.
	 * moveSprite is called as part of the skip test, so a monster between cells moves one speed
	 * step and gets no roll.
	 */
	private void moveMonsters()
	{
		for(int i = 4; i < sprites.length; i++)
		{
			// A monster counts as on screen when posX is between 0 and width + 15 and posY is
			// between 0 and height + its clip height, both exclusive.
			if(sprites[i] == null || sprites[i].posX <= 0 || sprites[i].posY <= 0 || sprites[i].posX >= game.getWidth() + 15 || sprites[i].posY >= game.getHeight() + sprites[i].clipH || sprites[i].action > 7 || moveSprite(i))
				continue;
			// Math.abs of nextInt() % 50 gives 0 to 49. Rolls 0 to 3 choose up, down, left and
			// right, so a standing monster picks a direction on about 4 frames in 50.
			aiRoll = (byte)Math.abs(monsterRandom.nextInt() % 50);
			if(aiRoll == 0)
			{
				// map.posY / tileHeight is the scroll in cells. With no scroll and targetRow 3, 0
				// + 3 - 1 = 2 > 1 lets the monster rise to row 2; from row 2 the test gives 1 and
				// it stays.
				if(Math.abs(map.posY / map.tileHeight) + sprites[i].targetRow - 1 > 1)
					sprites[i].targetRow--;
				// walkUp, walkDown, walkLeft and walkRight hold walking actions taken from monsterActions
				// columns 6, 4, 7 and 5 in spawnMonster.
				sprites[i].setAction(sprites[i].walkUp);
				sprites[i].setPlayMode(-1);
			} else
			if(aiRoll == 1)
			{
				// Upward moves are limited by the scroll-adjusted test above; this limits downward
				// moves to the grid's row count plus targetOffsetY, minus 1.
				if(sprites[i].targetRow < tileGrid[0].length + targetOffsetY - 1)
					sprites[i].targetRow++;
				sprites[i].setAction(sprites[i].walkDown);
				sprites[i].setPlayMode(1);
			} else
			if(aiRoll == 2)
			{
				if(Math.abs(map.posX / map.tileWidth) + sprites[i].targetCol - 1 > 1)
					sprites[i].targetCol--;
				sprites[i].setAction(sprites[i].walkLeft);
				sprites[i].setPlayMode(1);
			} else
			if(aiRoll == 3)
			{
				if(sprites[i].targetCol < tileGrid.length + targetOffsetX)
					sprites[i].targetCol++;
				sprites[i].setAction(sprites[i].walkRight);
				sprites[i].setPlayMode(1);
			} else
			if(sprites[i].finished)
			{
				// Once a walk animation ends, subtracting 4 turns walking actions 4-7 back into
				// idle actions 0-3.
				sprites[i].setAction(sprites[i].action - 4);
				sprites[i].setPlayMode(-1);
			}
		}

	}

	/**
	 * Paints a full-screen red frame at most once every 100 ms, four times in all, and then clears
	 * flashActive. flashStart is also used as the hold timer by the phase banners.
	 */
	private void drawFlash(Graphics g)
	{
		if(flashActive && System.currentTimeMillis() - flashStart > 100L && flashCount < 4)
		{
			flashCount++;
			if(flashCount >= 4)
				flashActive = false;
			flashStart = System.currentTimeMillis();
			g.setColor(0xff0000);
			g.fillRect(0, 0, game.getWidth(), game.getHeight());
		}
	}

	private void releaseSpecial()
	{
		// specialRequested is set by the special key. When the sprites[2] animation ends, every
		// monster on screen starts dying and the screen flashes.
		if(specialRequested == 1 && sprites[2].finished && sprites[2].isVisible())
		{
			specialRequested = 0;
			flashActive = true;
			flashCount = 0;
			sprites[2].active = false;
			// The special hits every monster slot inside the same screen bounds that moveMonsters
			// uses.
			for(int i = 4; i < sprites.length; i++)
				if(sprites[i].posX > 0 && sprites[i].posY > 0 && sprites[i].posX < game.getWidth() + 15 && sprites[i].posY < game.getHeight() + sprites[i].clipH)
				{
					// The dying action here is the raw action plus 8 or plus 4, with no
					// monsterActions lookup as in animateAtCell. Play mode 2 is the one whose
					// finish collectKilledMonsters checks.
					if(sprites[i].action < 4)
						sprites[i].setAction(sprites[i].action + 8);
					else
						sprites[i].setAction(sprites[i].action + 4);
					sprites[i].setPlayMode(2);
				}

		}
	}

	/**
	 * Paint order is: the fuse check, then the map, then map objects (after the sprites in mode 1
	 * levels, so they cover them). Then come expired and current effects, the exit, sprites on
	 * screen, the red flash and the phase overlay. While gamePhase is above 0 it returns before
	 * any game logic or HUD, which freezes play under the banners.
	 */
	private void drawGameplay(Graphics g)
	{
		if(sprites[0].isVisible())
		{
			// The fuse runs fuseDelay ms after placing: 5000, or 2500 after pickup 2. The
			// !bombPhase test keeps a running blast from being restarted.
			if(sprites[0].action == 0 && System.currentTimeMillis() - fuseStart > fuseDelay && !bombPhase)
			{
				// Action 1 is the bomb's explode animation. The blast state is reset here, and
				// lastBombTime 0 lets the first step run on the next updateExplosions call.
				sprites[0].setAction(1);
				sprites[0].setPlayMode(1);
				bombRange = 0;
				spreadUp = true;
				spreadDown = true;
				spreadLeft = true;
				spreadRight = true;
				bombPhase = true;
				lastBombTime = 0L;
				bombInitialized = 0;
				game.music.play();
			}
			// Once the explode animation finishes, the bomb is hidden. updatePlayer only places a
			// new bomb while sprites[0] is not visible.
			if(sprites[0].action == 1 && sprites[0].finished)
				sprites[0].active = false;
		}
		map.paint(g);
		if(GameData.levelModes[game.currentWorld][game.currentLevel] != 1)
			map.drawObjects(g);
		for(int i = 0; i < effects.length; i++)
		{
			// Flames whose one-shot animation has finished are deactivated. The slots stay
			// allocated for reuse.
			if(effects[i] != null && effects[i].finished && effects[i].isVisible())
				effects[i].active = false;
		}

		for(int i = 0; i < hitEffects.length; i++)
			if(hitEffects[i] != null)
			{
				if(hitEffects[i].finished && hitEffects[i].isVisible())
					hitEffects[i].active = false;
				hitEffects[i].paint(g);
			}

		for(int i = 0; i < effects.length; i++)
			if(effects[i] != null)
				effects[i].paint(g);

		drawExit(g);
		for(int i = 0; i < sprites.length; i++)
		{
			if(sprites[i] == null)
				continue;
			// Sprites are only painted when they are about on screen (x from -10 to width, y from
			// 0 to height + 30); slot 0, the bomb, is always painted.
			if(sprites[i].posX <= game.getWidth() && sprites[i].posX >= -10 && sprites[i].posY >= 0 && sprites[i].posY <= game.getHeight() + 30 || i == 0)
				sprites[i].paint(g);
		}

		if(GameData.levelModes[game.currentWorld][game.currentLevel] == 1)
			map.drawObjects(g);
		drawFlash(g);
		drawPhaseTransition(g);
		if(gamePhase > 0)
			return;
		// Kills are collected before the special and the blast run, so a monster killed this frame
		// is counted on a later frame, after its animation finishes.
		collectKilledMonsters();
		releaseSpecial();
		updateExplosions();
		moveMonsters();
		// Draws the first third of images[2] at the bottom-left corner, with a 5 px margin.
		g.drawRegion(images[2], 0, 0, images[2].getWidth() / 3, images[2].getHeight(), 0, 5, game.getHeight() - images[2].getHeight() - 5, 0);
		drawLivesHud(g);
		// HUD by level mode: 0 and 1 show the timer, 2 the pickup goal counter, 3 both, and 4 the
		// kill goal counter.
		if(GameData.levelModes[game.currentWorld][game.currentLevel] == 0)
			drawTimerHud(g);
		else
		if(GameData.levelModes[game.currentWorld][game.currentLevel] == 1)
			drawTimerHud(g);
		else
		if(GameData.levelModes[game.currentWorld][game.currentLevel] == 2)
			drawStockHud(g, false);
		else
		if(GameData.levelModes[game.currentWorld][game.currentLevel] == 4)
			drawKillHud(g);
		else
		if(GameData.levelModes[game.currentWorld][game.currentLevel] == 3)
		{
			drawTimerHud(g);
			drawStockHud(g, true);
		}
		drawPickups(g);
	}

	/**
	 * Shows the goal monster's icon from images[11] at (60, 7), then a separator and killCounter
	 * placed from itemRegions[goal][3] minus 50. If that value is 20, the separator is at x 90 and
	 * the counter at x 93.
	 */
	private void drawKillHud(Graphics g)
	{
		drawSpriteFrame(g, images[11], 60, 7, GameData.monsterIconRegions[GameData.levelGoals[game.currentWorld][game.currentLevel][0]]);
		g.setClip(120 + GameData.itemRegions[GameData.levelGoals[game.currentWorld][game.currentLevel][0]][3] - 50, 13, 8, 10);
		g.drawRegion(game.images[9], 120, 54, 8, 10, 0, 120 + GameData.itemRegions[GameData.levelGoals[game.currentWorld][game.currentLevel][0]][3] - 50, 13, 0);
		killCounter.setPosition(115 + GameData.itemRegions[GameData.levelGoals[game.currentWorld][game.currentLevel][0]][3] + 8 - 50, 13);
		killCounter.paint(g);
	}

	/**
	 * flag is true in mode 3, where the timer shares the bar and the goal counter keeps its place.
	 * Otherwise it moves 50 px left. With flag false and a region value of 16, the separator is at
	 * x 76 and the counter at x 79.
	 */
	private void drawStockHud(Graphics g, boolean flag)
	{
		if(!flag)
			menuOffset = 50;
		else
			menuOffset = 0;
		// Goal types below 6 come from images[1] and the rest from images[6], the same split
		// drawPickups uses when drawing pickups.
		if(GameData.levelGoals[game.currentWorld][game.currentLevel][0] < 6)
			drawSpriteFrame(g, images[1], 110 - menuOffset, 7, GameData.itemRegions[GameData.levelGoals[game.currentWorld][game.currentLevel][0]]);
		else
			drawSpriteFrame(g, images[6], 110 - menuOffset, 7, GameData.itemRegions[GameData.levelGoals[game.currentWorld][game.currentLevel][0]]);
		g.setClip(110 + GameData.itemRegions[GameData.levelGoals[game.currentWorld][game.currentLevel][0]][3] - menuOffset, 13, 8, 10);
		g.drawRegion(game.images[9], 120, 54, 8, 10, 0, 110 + GameData.itemRegions[GameData.levelGoals[game.currentWorld][game.currentLevel][0]][3] - menuOffset, 13, 0);
		killCounter.setPosition(105 + GameData.itemRegions[GameData.levelGoals[game.currentWorld][game.currentLevel][0]][3] + 8 - menuOffset, 13);
		killCounter.paint(g);
	}

	/**
	 * Counts down once per second, but only while the HUD is drawn, so the banners pause it.
	 * Seconds fall first, and at 0 a minute is borrowed and seconds become 59. At 00:00 the player
	 * starts the death animation, action 12.
	 */
	private void drawTimerHud(Graphics g)
	{
		if(System.currentTimeMillis() - lastTimerTick > 1000L)
		{
			lastTimerTick = System.currentTimeMillis();
			if(seconds.value > 0)
			{
				byte byte0 = (byte)seconds.value;
				seconds.setValue((byte)(byte0 - 1));
			} else
			if(minutes.value > 0)
			{
				byte byte1 = (byte)minutes.value;
				minutes.setValue((byte)(byte1 - 1));
				seconds.setValue(59);
			} else
			{
				gamePhase = 2;
				subState = 0;
				sprites[1].setAction(12);
				sprites[1].setPlayMode(1);
			}
		}
		// The colon comes from region (132, 0, 6, 14) of game.images[9], clipped to 10 by 10 at
		// (80, 12). Minutes are drawn at x 55 and seconds at x 80.
		g.setClip(80, 12, 10, 10);
		g.drawRegion(game.images[9], 132, 0, 6, 14, 0, 80, 12, 0);
		seconds.setPosition(80, 13);
		minutes.setPosition(55, 13);
		seconds.paint(g);
		minutes.paint(g);
	}

	/**
	 * The head image images[10] goes at (10, 5), the separator at (32, 13) and the lives digit at
	 * (35, 13).
	 */
	private void drawLivesHud(Graphics g)
	{
		lives.setPosition(35, 13);
		g.drawImage(images[10], 10, 5, 0);
		g.drawRegion(game.images[9], 120, 54, 8, 10, 0, 32, 13, 0);
		lives.paint(g);
	}

	/**
	 * The byte array holds source x, y, width and height. The clip is set to the same size so that
	 * only that frame of the sheet shows. The clip is left in place on return.
	 */
	private static void drawSpriteFrame(Graphics g, Image image, int i, int j, byte abyte0[])
	{
		g.setClip(i, j, abyte0[2], abyte0[3]);
		g.drawRegion(image, abyte0[0], abyte0[1], abyte0[2], abyte0[3], 0, i, j, 0);
	}

	/**
	 * Draws each pickup and handles it when Blinker.draw returns true. Types below 6 are
	 * power-ups: 0 charges the special, 1 lets the player pass breakable cells, 2 shortens the
	 * fuse, 3 lengthens the blast, 4 has no extra effect, and 5 turns on remote detonation. Either
	 * kind can count toward a mode 2 or 3 goal, and it then opens the item's description dialog
	 * through canvas state 20.
	 */
	private void drawPickups(Graphics g)
	{
		for(int j = 0; j < pickupList.size(); j++)
		{
			Blinker tileevent = (Blinker)pickupList.elementAt(j);
			if(tileevent.type < 6)
			{
				if(tileevent.draw(g, images[1], sprites[1], GameData.itemRegions[tileevent.type], GameData.itemRegions[9]))
				{
					if(tileevent.type == 1)
						canPassBreakable = true;
					else
					if(tileevent.type == 3)
					{
						maxBombs = 4;
						// The flame array is rebuilt at 16 slots for four steps in each direction.
						// Flames already in it are dropped.
						effects = new Player[maxBombs * 4];
					} else
					if(tileevent.type != 4)
					{
						if(tileevent.type == 0)
							specialCharge = true;
						else
						if(tileevent.type == 2)
							fuseDelay = 2500;
						else
						if(tileevent.type == 5)
							remoteDetonator = true;
					}
					if((GameData.levelModes[game.currentWorld][game.currentLevel] == 2 || GameData.levelModes[game.currentWorld][game.currentLevel] == 3) && tileevent.type == GameData.levelGoals[game.currentWorld][game.currentLevel][0])
					{
						kills++;
						killCounter.setValue(kills);
						if(kills >= GameData.levelGoals[game.currentWorld][game.currentLevel][1])
							levelComplete = true;
					}
					pickupList.removeElementAt(j);
					j = 0;
					game.state = 20;
					game.showDialog(GameData.itemDescriptions[tileevent.type], images[7], GameData.itemDescriptions[tileevent.type].length - 1, GameData.itemDescriptions[tileevent.type][0]);
				}
			} else
			if(tileevent.draw(g, images[6], sprites[1], GameData.itemRegions[tileevent.type], GameData.itemRegions[10]))
			{
				pickupList.removeElementAt(j);
				j = 0;
				// types 7 and 8 add bonus seconds to the timer
				if(tileevent.type == 7)
				{
					byte byte0 = (byte)seconds.value;
					// Carries into minutes. With 55 seconds left, 55 + 10 = 65 > 59, so seconds
					// become 5 and minutes go up by one.
					if(byte0 + 10 > 59)
					{
						seconds.setValue((byte)((byte0 + 10) - 60));
						byte byte1 = (byte)minutes.value;
						minutes.setValue((byte)(byte1 + 1));
					} else
					{
						seconds.setValue(byte0 + 10);
					}
				} else
				if(tileevent.type == 8)
				{
					byte byte2 = (byte)seconds.value;
					if(byte2 + 20 > 59)
					{
						seconds.setValue((byte)((byte2 + 20) - 60));
						byte byte3 = (byte)minutes.value;
						minutes.setValue((byte)(byte3 + 1));
					} else
					{
						seconds.setValue(byte2 + 20);
					}
				} else
				if(tileevent.type == 6 && GameData.levelModes[game.currentWorld][game.currentLevel] == 0)
					levelComplete = true;
				if((GameData.levelModes[game.currentWorld][game.currentLevel] == 2 || GameData.levelModes[game.currentWorld][game.currentLevel] == 3) && tileevent.type == GameData.levelGoals[game.currentWorld][game.currentLevel][0])
				{
					kills++;
					killCounter.setValue(kills);
					if(kills >= GameData.levelGoals[game.currentWorld][game.currentLevel][1])
						levelComplete = true;
				}
				game.state = 20;
				game.showDialog(GameData.itemDescriptions[tileevent.type], images[7], GameData.itemDescriptions[tileevent.type].length - 1, GameData.itemDescriptions[tileevent.type][0]);
			}
		}

	}

	private void drawExit(Graphics g)
	{
		if(levelComplete)
		{
			// The exit image appears once the level is complete and the player is in the exit
			// column at or above the exit row. Stepping onto row exitCells[1]-1 plays exit
			// animation 14, and its end starts the level-clear wipe (gamePhase 3).
			if(Math.abs(targetOffsetX) + sprites[1].col == GameData.exitCells[game.currentWorld][game.currentLevel][0] && Math.abs(targetOffsetY) + sprites[1].row <= GameData.exitCells[game.currentWorld][game.currentLevel][1])
				g.drawRegion(images[8], 0, 0, images[8].getWidth(), images[8].getHeight(), 0, GameData.exitPositions[game.currentWorld][game.currentLevel][0] + map.posX, GameData.exitPositions[game.currentWorld][game.currentLevel][1] + map.posY, 0);
			if(Math.abs(targetOffsetX) + sprites[1].col == GameData.exitCells[game.currentWorld][game.currentLevel][0] && Math.abs(targetOffsetY) + sprites[1].row == GameData.exitCells[game.currentWorld][game.currentLevel][1] - 1 && sprites[1].action != 14)
			{
				sprites[1].setAction(14);
				sprites[1].setPlayMode(1);
			}
			// The gamePhase check starts the level-clear wipe once, even though action 14 stays
			// finished across frames.
			if(sprites[1].action == 14 && sprites[1].finished && gamePhase != 3)
			{
				gamePhase = 3;
				subState = 0;
				transitionX = 0;
			}
		}
	}

	/**
	 * Draws the overlay for the current gamePhase. Phase 1 is the start banner: images[4] slides
	 * in from the right at 15 px per frame, holds for 1 s, then splits into six horizontal strips,
	 * three sliding right and three sliding left. Phase 2 is the death sequence, and phase 3 is
	 * the level-clear wipe that loads the next level.
	 */
	private void drawPhaseTransition(Graphics g)
	{
		if(gamePhase == 1)
		{
			switch(subState)
			{
			case 0:
				if(transitionX > (game.getWidth() - images[4].getWidth()) / 2)
					transitionX -= 15;
				else
				{
					subState = 1;
					flashStart = System.currentTimeMillis();
					transitionX = (short)((game.getWidth() - images[4].getWidth()) / 2);
				}
				g.drawImage(images[4], transitionX, (game.getHeight() - images[4].getHeight()) / 2, 0);
				break;

			case 1:
				if(System.currentTimeMillis() - flashStart > 1000L)
					subState = 2;
				g.drawImage(images[4], transitionX, (game.getHeight() - images[4].getHeight()) / 2, 0);
				break;

			case 2:
				if(transitionX < game.getWidth())
					transitionX += 15;
				else
				{
					gamePhase = 0;
					// Resetting the tick here stops the timer from dropping a second as soon as
					// play resumes after the banner.
					lastTimerTick = System.currentTimeMillis();
				}
				for(int j = 0; j < 3; j++)
				{
					g.setClip((game.getWidth() - images[4].getWidth()) / 2 + transitionX, (game.getHeight() - images[4].getHeight()) / 2 + (images[4].getHeight() / 3) * j, images[4].getWidth(), images[4].getHeight() / 6);
					g.drawImage(images[4], (game.getWidth() - images[4].getWidth()) / 2 + transitionX, (game.getHeight() - images[4].getHeight()) / 2, 0);
				}

				for(int k = 0; k < 3; k++)
				{
					g.setClip((game.getWidth() - images[4].getWidth()) / 2 - transitionX, (game.getHeight() - images[4].getHeight()) / 2 + (images[4].getHeight() / 3) * k + images[4].getHeight() / 6, images[4].getWidth(), images[4].getHeight() / 6);
					g.drawImage(images[4], (game.getWidth() - images[4].getWidth()) / 2 - transitionX, (game.getHeight() - images[4].getHeight()) / 2, 0);
				}

				break;

			default:
				return;
			}
		} else
		if(gamePhase == 2)
		{
			switch(subState)
			{
			case 0:
				// The death has two parts. When action 12 finishes, action 15 raises the player 2
				// px per frame for 41 frames, because deathTimer counts 40 down to -1; then one
				// life is taken.
				if(sprites[1].action == 12)
				{
					if(sprites[1].finished)
					{
						deathTimer = 40;
						sprites[1].setAction(15);
						sprites[1].setPlayMode(2);
					}
				} else
				if(sprites[1].action == 15)
				{
					sprites[1].moveY(-2);
					deathTimer--;
					if(deathTimer < 0)
					{
						byte byte0 = (byte)lives.value;
						lives.setValue((byte)(byte0 - 1));
						// Lives start at 2, so the third death takes the value to -1. Then the
						// game-over banner images[5] slides in and waits; updatePlayer returns to
						// the intro on any key. Otherwise state 8 closes the screen and restarts
						// the level.
						if(lives.value < 0)
						{
							subState = 1;
							transitionX = (short)game.getWidth();
							sprites[1].active = false;
						} else
						{
							subState = 0;
							transitionProgress = 0;
							state = 8;
						}
					}
				}
				return;

			case 1:
				if(transitionX > (game.getWidth() - images[5].getWidth()) / 2)
					transitionX -= 15;
				else
				{
					subState = 2;
					flashStart = System.currentTimeMillis();
					transitionX = (short)((game.getWidth() - images[5].getWidth()) / 2);
				}
				break;

			case 2:
				break;

			default:
				return;
			}
			g.drawImage(images[5], transitionX, (game.getHeight() - images[5].getHeight()) / 2, 0);
		} else
		if(gamePhase == 3)
		{
			switch(subState)
			{
			case 0:
				if(transitionX < game.getWidth())
					transitionX += 15;
				else
					subState = 1;
				// Black bands, each height / 10 tall, grow 15 px per frame: even bands grow from
				// the left and odd bands from the right, so together they cover the screen.
				g.setColor(0);
				for(int j1 = 0; j1 < game.getHeight() / 10; j1++)
				{
					g.fillRect(0, j1 * (game.getHeight() / 10 * 2), transitionX, game.getHeight() / 10);
					g.fillRect(game.getWidth() - transitionX, j1 * (game.getHeight() / 10 * 2) + game.getHeight() / 10, game.getWidth(), game.getHeight() / 10);
				}

				return;

			case 1:
				g.setColor(0);
				for(int i1 = 0; i1 < game.getHeight() / 10; i1++)
				{
					g.fillRect(0, i1 * (game.getHeight() / 10 * 2), transitionX, game.getHeight() / 10);
					g.fillRect(game.getWidth() - transitionX, i1 * (game.getHeight() / 10 * 2) + game.getHeight() / 10, game.getWidth(), game.getHeight() / 10);
				}

				// Goes to the next level in the world, or to level 0 of the next world. After the
				// last level of the last world, it unlocks and saves that level and shows the
				// final screen (state 9).
				if(game.currentLevel < GameData.mapFileNames[game.currentWorld].length - 1)
					game.currentLevel++;
				else
				if(game.currentWorld < GameData.mapFileNames.length - 1)
				{
					game.currentWorld++;
					game.currentLevel = 0;
				} else
				{
					game.levelUnlocked[game.currentWorld][game.currentLevel] = true;
					try
					{
						game.saveLevels();
					}
					catch(Exception exception)
					{
						exception.printStackTrace();
					}
					state = 9;
					return;
				}
				game.levelUnlocked[game.currentWorld][game.currentLevel] = true;
				try
				{
					game.saveLevels();
				}
				catch(Exception exception1)
				{
					exception1.printStackTrace();
				}
				// resetStage runs first so it reads the new world and level for the timer. It also
				// sets gamePhase to 1, so the start banner follows loading. loadLevel then sets
				// state 0.
				resetStage();
				loadLevel(game.currentWorld, game.currentLevel);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * menuState 0 places the items off the right edge, each half an image width further out than
	 * the one before. State 1 slides them 20 px per frame and stops each at the centred x. State 2
	 * draws them still, with the selection highlighted.
	 */
	private void drawMenu(Graphics g)
	{
		switch(menuState)
		{
		case 0:
			menuItemX = null;
			menuItemX = new int[menuItemCount];
			menuSelection = 0;
			menuY = (game.getHeight() - images[0].getHeight()) / 2 - 30;
			for(int k = 0; k < menuItemCount; k++)
				menuItemX[k] = game.getWidth() + k * (images[0].getWidth() / 2);

			menuState = 1;
			break;

		case 1:
			// slide the items in until every one has reached its place
			byte byte0 = 0;
			for(int i = 0; i < menuItemCount; i++)
			{
				// Each item is one horizontal slice of the left half of images[0], shown through a
				// clip. If images[0] is 100 px tall and images[3] 20 px, item 2 clips from menuY +
				// 60 with the image top at menuY + 20. That shows image rows 40 to 59, and
				// successive items are 10 px further apart than in the image.
				g.setClip(menuItemX[i], menuY + i * (images[0].getHeight() / menuItemCount + images[3].getHeight() / 2), images[0].getWidth() / 2, images[0].getHeight() / menuItemCount);
				g.drawImage(images[0], menuItemX[i], menuY + i * (images[3].getHeight() / 2), 0);
				if(menuItemX[i] > (game.getWidth() - images[0].getWidth() / 2) / 2)
					menuItemX[i] -= 20;
				else
					menuItemX[i] = (game.getWidth() - images[0].getWidth() / 2) / 2;
			}

			// The menu becomes selectable only once every item has reached the centred x.
			for(int l = 0; l < menuItemCount; l++)
				if(menuItemX[l] == (game.getWidth() - images[0].getWidth() / 2) / 2)
					byte0++;

			if(byte0 >= menuItemCount)
				menuState = 2;
			break;

		case 2:
			for(int j = 0; j < menuItemCount; j++)
				if(menuSelection == j)
					drawSelectedMenuItem(g, j);
				else
				{
					g.setClip(menuItemX[j], menuY + j * (images[0].getHeight() / menuItemCount + images[3].getHeight() / 2), images[0].getWidth() / 2, images[0].getHeight() / menuItemCount);
					g.drawImage(images[0], menuItemX[j], menuY + j * (images[3].getHeight() / 2), 0);
				}

			break;

		default:
			return;
		}
	}

	/**
	 * Paints a coloured bar from the left edge to the item's right edge, caps it with images[3],
	 * then draws the item 4 px to the right. The image is shifted left by half its width, so the
	 * right half of images[0] fills the clip instead of the left half.
	 */
	private void drawSelectedMenuItem(Graphics g, int i)
	{
		g.setColor(483053);
		g.setClip(0, i * images[3].getHeight() + menuY - (images[3].getHeight() - images[0].getHeight() / menuItemCount) / 2, menuItemX[i] + images[0].getWidth() / 2 + images[3].getWidth(), images[3].getHeight());
		g.fillRect(0, i * images[3].getHeight() + menuY - (images[3].getHeight() - images[0].getHeight() / menuItemCount) / 2, menuItemX[i] + images[0].getWidth() / 2, images[3].getHeight());
		g.drawImage(images[3], menuItemX[i] + images[0].getWidth() / 2, i * images[3].getHeight() + menuY - (images[3].getHeight() - images[0].getHeight() / menuItemCount) / 2, 0);
		g.setClip(menuItemX[i] + 4, menuY + i * (images[0].getHeight() / menuItemCount + images[3].getHeight() / 2), images[0].getWidth() / 2, images[0].getHeight() / menuItemCount);
		g.drawImage(images[0], menuItemX[i] - images[0].getWidth() / 2 + 4, menuY + i * (images[3].getHeight() / 2), 0);
	}

	/**
	 * Takes one loading step per call. Steps 0 to sprites.length - 1 wait until that sprite is
	 * loaded. The next imagePaths.length steps load one image each under "/image" (index 7 is
	 * skipped on 128 px wide screens), and the remaining steps only move the bar. With 12 images
	 * and 10 sprites, loadTotal is 30 and loadStep is 110 / 30 = 3.
	 */
	private boolean loadNextAsset()
	{
		if(sprites == null)
			return false;
		if(loadCount < loadTotal)
		{
			if(loadCount < sprites.length)
			{
				// It returns without advancing, so the same sprite is checked again on the next
				// frame.
				if(sprites[loadCount] != null && !sprites[loadCount].isLoaded())
					return false;
			} else
			if(loadCount - sprites.length < images.length)
				try
				{
					if(game.getWidth() == 128)
					{
						if(images[loadCount - sprites.length] == null && loadCount - sprites.length != 7)
							images[loadCount - sprites.length] = Image.createImage("/image" + imagePaths[loadCount - sprites.length]);
					} else
					if(images[loadCount - sprites.length] == null)
						images[loadCount - sprites.length] = Image.createImage("/image" + imagePaths[loadCount - sprites.length]);
				}
				catch(IOException ioexception)
				{
					// On a failed image load that image stays null and loading continues with the
					// next step.
					ioexception.printStackTrace();
				}
			loadCount++;
			loadProgress += loadStep;
			return false;
		} else
		{
			return true;
		}
	}

	/**
	 * Puts the level back to its start after a lost life. The scroll goes to zero, the player
	 * returns to its start cell in idle, and the bomb is hidden. Each monster is placed back at
	 * its spawn cell in idle. Breakable cells are copied back from the snapshot, and -2 cells are
	 * written into tileGrid again.
	 */
	private void resetPositions()
	{
		targetOffsetX = 0;
		targetOffsetY = 0;
		offsetX = 0;
		offsetY = 0;
		map.setPosition(0, 0);
		sprites[1].active = true;
		sprites[1].setAction(0);
		sprites[1].setPlayMode(-1);
		sprites[1].setPosition(0, 0);
		sprites[1].row = sprites[1].targetRow = GameData.playerStartCells[game.currentWorld][game.currentLevel][0] + offsetY;
		sprites[1].col = sprites[1].targetCol = GameData.playerStartCells[game.currentWorld][game.currentLevel][1] + offsetX;
		// A sprite's x is column * tileWidth minus half its clip width, and its y is row *
		// tileHeight. With 16 px tiles, column 3 and a 20 px clip, x is 38.
		sprites[1].moveX(sprites[1].col * map.tileWidth - sprites[1].clipW / 2);
		sprites[1].moveY(sprites[1].row * map.tileHeight);
		sprites[0].active = false;
		for(int i = 4; i < sprites.length; i++)
		{
			if(sprites[i] == null)
				continue;
			sprites[i].active = true;
			sprites[i].setAction(0);
			sprites[i].setPlayMode(-1);
			sprites[i].setPosition(0, 0);
			sprites[i].monsterType = GameData.levelMonsters[game.currentWorld][game.currentLevel][i - 4][0];
			sprites[i].col = sprites[i].targetCol = GameData.levelMonsters[game.currentWorld][game.currentLevel][i - 4][2] + targetOffsetX;
			sprites[i].row = sprites[i].targetRow = GameData.levelMonsters[game.currentWorld][game.currentLevel][i - 4][1] + targetOffsetY;
			sprites[i].moveX(sprites[i].col * map.tileWidth - sprites[i].clipW / 2);
			sprites[i].moveY(sprites[i].row * map.tileHeight);
		}

		for(int j = 0; j < initialBreakableLayer.length; j++)
		{
			for(int k = 0; k < initialBreakableLayer[j].length; k++)
			{
				breakableLayer[j][k] = initialBreakableLayer[j][k];
				if(breakableLayer[j][k] == -2)
					tileGrid[j][k] = breakableLayer[j][k];
			}

		}

	}

	/**
	 * Clears power-ups, the blast and pickups, and sets gamePhase to 1 so the start banner plays.
	 * It then sets the timer from the level mode and the world and level numbers. Levels not
	 * listed for their mode, and all mode 1 levels, keep whatever the timer last showed. Modes 2,
	 * 3 and 4 also set the goal counter back to zero.
	 */
	public final void resetStage()
	{
		effects = null;
		flashActive = false;
		remoteDetonator = false;
		canPassBreakable = false;
		maxBombs = 2;
		effects = new Player[maxBombs * 4];
		specialRequested = 0;
		gamePhase = 1;
		levelComplete = false;
		kills = 0;
		subState = 0;
		spreadUp = false;
		spreadDown = false;
		spreadLeft = false;
		spreadRight = false;
		bombPhase = false;
		pickupList.removeAllElements();
		transitionX = (short)game.getWidth();
		if(GameData.levelModes[game.currentWorld][game.currentLevel] == 0)
		{
			if(game.currentWorld == 0 && game.currentLevel == 0)
			{
				minutes.setValue(3);
				seconds.setValue(30);
			} else
			if(game.currentWorld == 0 && game.currentLevel == 4)
			{
				minutes.setValue(1);
				seconds.setValue(30);
			} else
			if(game.currentWorld == 1 && game.currentLevel == 3)
			{
				minutes.setValue(2);
				seconds.setValue(30);
			} else
			if(game.currentWorld == 2 && game.currentLevel == 0)
			{
				minutes.setValue(3);
				seconds.setValue(30);
			}
		} else
		if(GameData.levelModes[game.currentWorld][game.currentLevel] != 1)
			if(GameData.levelModes[game.currentWorld][game.currentLevel] == 2)
			{
				kills = 0;
				killCounter.setValue(0);
				if(game.currentWorld == 1 && game.currentLevel == 0)
				{
					minutes.setValue(4);
					seconds.setValue(0);
				} else
				if(game.currentWorld == 0 && game.currentLevel == 1)
				{
					minutes.setValue(5);
					seconds.setValue(0);
				} else
				if(game.currentWorld == 1 && game.currentLevel == 4)
				{
					minutes.setValue(6);
					seconds.setValue(0);
				} else
				if(game.currentWorld == 2 && game.currentLevel == 2)
				{
					minutes.setValue(2);
					seconds.setValue(0);
				} else
				if(game.currentWorld == 2 && game.currentLevel == 3)
				{
					minutes.setValue(3);
					seconds.setValue(0);
				}
			} else
			if(GameData.levelModes[game.currentWorld][game.currentLevel] == 4)
			{
				kills = 0;
				killCounter.setValue(0);
				if(game.currentWorld == 0 && game.currentLevel == 2)
				{
					minutes.setValue(4);
					seconds.setValue(0);
				} else
				if(game.currentWorld == 1 && game.currentLevel == 1)
				{
					minutes.setValue(5);
					seconds.setValue(0);
				} else
				if(game.currentWorld == 1 && game.currentLevel == 2)
				{
					minutes.setValue(5);
					seconds.setValue(0);
				} else
				if(game.currentWorld == 2 && game.currentLevel == 1)
				{
					minutes.setValue(5);
					seconds.setValue(0);
				}
			} else
			if(GameData.levelModes[game.currentWorld][game.currentLevel] == 3)
			{
				kills = 0;
				killCounter.setValue(0);
				if(game.currentWorld == 0 && game.currentLevel == 3)
				{
					minutes.setValue(2);
					seconds.setValue(0);
				} else
				if(game.currentWorld == 2 && game.currentLevel == 4)
				{
					minutes.setValue(2);
					seconds.setValue(0);
				}
			}
		System.gc();
	}

	/**
	 * Replaces a monster slot from its levelMonsters row and takes the four walk actions from
	 * monsterActions columns 4 to 7. The new sprite is passed to the player sprite's addChild.
	 */
	private void spawnMonster(int idx)
	{
		sprites[idx] = null;
		// A levelMonsters row holds [0] type, [1] row, [2] col, [3] dropped item, and [4], which
		// is passed to the Player constructor.
		sprites[idx] = new Player(GameData.spriteFileNames[GameData.levelMonsters[game.currentWorld][game.currentLevel][idx - 4][0]], GameData.levelMonsters[game.currentWorld][game.currentLevel][idx - 4][4]);
		sprites[idx].active = true;
		sprites[idx].setPlayMode(-1);
		sprites[idx].monsterType = GameData.levelMonsters[game.currentWorld][game.currentLevel][idx - 4][0];
		sprites[idx].col = sprites[idx].targetCol = GameData.levelMonsters[game.currentWorld][game.currentLevel][idx - 4][2] + targetOffsetX;
		sprites[idx].row = sprites[idx].targetRow = GameData.levelMonsters[game.currentWorld][game.currentLevel][idx - 4][1] + targetOffsetY;
		sprites[idx].dropItem = GameData.levelMonsters[game.currentWorld][game.currentLevel][idx - 4][3];
		sprites[idx].walkDown = GameData.monsterActions[GameData.levelMonsters[game.currentWorld][game.currentLevel][idx - 4][0]][4];
		sprites[idx].walkRight = GameData.monsterActions[GameData.levelMonsters[game.currentWorld][game.currentLevel][idx - 4][0]][5];
		sprites[idx].walkUp = GameData.monsterActions[GameData.levelMonsters[game.currentWorld][game.currentLevel][idx - 4][0]][6];
		sprites[idx].walkLeft = GameData.monsterActions[GameData.levelMonsters[game.currentWorld][game.currentLevel][idx - 4][0]][7];
		sprites[idx].moveX(sprites[idx].col * map.tileWidth - sprites[idx].clipW / 2);
		sprites[idx].moveY(sprites[idx].row * map.tileHeight);
		sprites[1].addChild(sprites[idx]);
	}

	/**
	 * i and j pick the map, the monsters and solidTiles. The player start cell, the timer and the
	 * HUD read game.currentWorld and game.currentLevel.
	 */
	public final void loadLevel(int i, int j)
	{
		loadProgress = 0;
		loadCount = 0;
		helpIndex = (byte)Math.abs(random.nextInt() % helpText.length);
		sprites = null;
		// Slots 0-3 hold the bomb, the player, the special-key sprite and the itemSpriteNames
		// sprite. Monsters follow, one per levelMonsters row, with slot i using row i-4.
		sprites = new Player[4 + GameData.levelMonsters[i][j].length];
		tileGrid = null;
		map = null;
		imagePaths = null;
		initialBreakableLayer = null;
		breakableLayer = null;
		map = new TileMap2(GameData.mapFileNames[i][j], game.getWidth(), game.getHeight());
		map.needsRedraw = true;
		// Every layer from 1 up is loaded here; layer 0 is read only through getLayerTiles.
		int layerCount = map.getLayerCount();
		for(int l = 1; l < layerCount; l++)
			map.loadLayer(l);

		short groundTiles[][] = map.getLayerTiles(0);
		tileGrid = new short[groundTiles.length][groundTiles[0].length];
		// With a breakable layer, tileGrid is a copy of the ground layer with the -2 cells of
		// layer 1 written over it. initialBreakableLayer keeps layer 1 as loaded so resetPositions
		// can restore it. With one layer, tileGrid is the array returned for layer 0.
		if(layerCount > 1)
		{
			breakableLayer = map.getLayerTiles(1);
			initialBreakableLayer = new short[breakableLayer.length][breakableLayer[0].length];
			for(int i1 = 0; i1 < tileGrid.length; i1++)
			{
				for(int k1 = 0; k1 < tileGrid[i1].length; k1++)
					tileGrid[i1][k1] = groundTiles[i1][k1];

			}

			for(int j1 = 0; j1 < breakableLayer.length; j1++)
			{
				for(int l1 = 0; l1 < breakableLayer[j1].length; l1++)
				{
					initialBreakableLayer[j1][l1] = breakableLayer[j1][l1];
					if(breakableLayer[j1][l1] == -2)
						tileGrid[j1][l1] = breakableLayer[j1][l1];
				}

			}

		} else
		{
			tileGrid = map.getLayerTiles(0);
		}
		sprites[3] = null;
		sprites[0] = null;
		sprites[1] = null;
		sprites[2] = null;
		sprites[1] = new Player("zhu.spx", 3);
		sprites[1].active = true;
		sprites[1].setAction(0);
		sprites[1].setPlayMode(-1);
		sprites[0] = new Player("baozha.spx", 0);
		sprites[3] = new Player(GameData.itemSpriteNames[i], 0);
		sprites[2] = new Player("bisha.spx", 0);
		sprites[1].scene = this;
		// images and game.logo are released before the new image array is loaded step by step.
		images = null;
		game.logo = null;
		loadCount = 0;
		imagePaths = (new String[] {
			"/submenu.png", "/daoju.png", "/command.png", "/choose.png", "/start.png", "/over.png", "/yaoshi.png", "/tou1.png", "/men.png", "/background2.png", 
			"/tou.png", "/touIcon.png"
		});
		game.allLevelsUnlocked = true;
		// Two spare lives give three attempts in all; see the death sequence in
		// drawPhaseTransition.
		lives.setValue(2);
		targetOffsetX = 0;
		targetOffsetY = 0;
		offsetX = 0;
		offsetY = 0;
		map.setPosition(0, 0);
		for(int i2 = 4; i2 < sprites.length; i2++)
			spawnMonster(i2);

		// tiles that block movement and explosions in this level
		switch(i)
		{
		case 0:
			if(j == 0)
				solidTiles = GameData.tilesWorld1Level1;
			else
			if(j == 1)
				solidTiles = GameData.tilesWorld1Level2;
			else
			if(j == 2)
				solidTiles = GameData.tilesWorld1Level3;
			else
			if(j == 3)
				solidTiles = GameData.tilesWorld1Level4;
			else
			if(j == 4)
				solidTiles = GameData.tilesWorld1Level5;
			break;

		case 1:
			if(j == 0)
				solidTiles = GameData.tilesWorld2Level1;
			else
			if(j == 1)
				solidTiles = GameData.tilesWorld2Level2;
			else
			if(j == 2)
				solidTiles = GameData.tilesWorld2Level3;
			else
			if(j == 3)
				solidTiles = GameData.tilesWorld2Level4;
			else
			if(j == 4)
				solidTiles = GameData.tilesWorld2Level4;
			break;

		case 2:
			if(j == 0)
				solidTiles = GameData.tilesWorld3Level1;
			else
			if(j == 1)
				solidTiles = GameData.tilesWorld3Level2;
			else
			if(j == 2)
				solidTiles = GameData.tilesWorld3Level3;
			else
			if(j == 3)
				solidTiles = GameData.tilesWorld3Level4;
			else
			if(j == 4)
				solidTiles = GameData.tilesWorld3Level5;
			break;

		default:
			break;
		}
		images = new Image[imagePaths.length];
		// Counts one step per image and per sprite slot, plus 8 steps that only move the bar.
		loadTotal = imagePaths.length + sprites.length + 1 + 7;
		// The loading bar moves by 110 / loadTotal pixels per step, rounded down, so it always
		// ends at 110 px or less.
		loadStep = (byte)(110 / loadTotal);
		// The player's start cell comes from playerStartCells: [0] row, [1] column.
		sprites[1].row = sprites[1].targetRow = GameData.playerStartCells[game.currentWorld][game.currentLevel][0] + offsetY;
		sprites[1].col = sprites[1].targetCol = GameData.playerStartCells[game.currentWorld][game.currentLevel][1] + offsetX;
		sprites[1].moveX(sprites[1].col * map.tileWidth - sprites[1].clipW / 2);
		sprites[1].moveY(sprites[1].row * map.tileHeight);
		state = 0;
		System.gc();
	}

	/**
	 * Advances sprite idx one speed step toward its target cell and returns true only while it is
	 * still travelling. The target is checked against solidTiles first. The player's check adds
	 * the target scroll and lets -2 through when canPassBreakable is set; monsters use their raw
	 * target cell. A blocked target is reset to the current cell.
	 */
	private boolean moveSprite(int idx)
	{
		if(idx == 1)
		{
			// The player's pixel position ignores the scroll, because the map moves under it;
			// monster positions add the current scroll in cells.
			checkOffsetX = 0;
			checkOffsetY = 0;
		} else
		{
			checkOffsetX = offsetX;
			checkOffsetY = offsetY;
		}
		for(int j = 0; j < solidTiles.length; j++)
			if(idx == 1)
			{
				if(tileGrid[Math.abs(targetOffsetX) + sprites[idx].targetCol - 1][Math.abs(targetOffsetY) + sprites[idx].targetRow - 1] != solidTiles[j] || solidTiles[j] == -2 && canPassBreakable)
					continue;
				sprites[idx].targetCol = sprites[idx].col;
				sprites[idx].targetRow = sprites[idx].row;
				return false;
			} else
			if(tileGrid[sprites[idx].targetCol - 1][sprites[idx].targetRow - 1] == solidTiles[j])
			{
				sprites[idx].targetCol = sprites[idx].col;
				sprites[idx].targetRow = sprites[idx].row;
				return false;
			}

		// Horizontal travel finishes before vertical. Each call moves the sprite speed pixels and
		// snaps it to the exact cell position on arrival, so a speed that does not divide the tile
		// size still ends aligned. Returns true only while travelling.
		if(sprites[idx].col != sprites[idx].targetCol)
		{
			if(sprites[idx].targetCol > sprites[idx].col)
			{
				// Example: with 16 px tiles, a 20 px clip and targetCol 4, the goal x is 54. At
				// speed 3 from x 38, the sprite reaches 53, then 56, is snapped back to 54 and
				// takes column 4.
				if(sprites[idx].posX < (sprites[idx].targetCol + checkOffsetX) * map.tileWidth - sprites[idx].clipW / 2)
					sprites[idx].moveX(sprites[idx].speed);
				if(sprites[idx].posX >= (sprites[idx].targetCol + checkOffsetX) * map.tileWidth - sprites[idx].clipW / 2)
				{
					sprites[idx].setPosition((sprites[idx].targetCol + checkOffsetX) * map.tileWidth - sprites[idx].clipW / 2, sprites[idx].posY);
					sprites[idx].col = sprites[idx].targetCol;
					return false;
				}
			} else
			if(sprites[idx].targetCol < sprites[idx].col)
			{
				if(sprites[idx].posX > (sprites[idx].targetCol + checkOffsetX) * map.tileWidth - sprites[idx].clipW / 2)
					sprites[idx].moveX(-sprites[idx].speed);
				if(sprites[idx].posX <= (sprites[idx].targetCol + checkOffsetX) * map.tileWidth - sprites[idx].clipW / 2)
				{
					sprites[idx].setPosition((sprites[idx].targetCol + checkOffsetX) * map.tileWidth - sprites[idx].clipW / 2, sprites[idx].posY);
					sprites[idx].col = sprites[idx].targetCol;
					return false;
				}
			}
			return true;
		}
		if(sprites[idx].row != sprites[idx].targetRow)
		{
			if(sprites[idx].targetRow > sprites[idx].row)
			{
				if(sprites[idx].posY < (sprites[idx].targetRow + checkOffsetY) * map.tileHeight)
					sprites[idx].moveY(sprites[idx].speed);
				if(sprites[idx].posY >= (sprites[idx].targetRow + checkOffsetY) * map.tileHeight)
				{
					sprites[idx].row = sprites[idx].targetRow;
					sprites[idx].setPosition(sprites[idx].posX, (sprites[idx].targetRow + checkOffsetY) * map.tileHeight);
					return false;
				}
			} else
			if(sprites[idx].targetRow < sprites[idx].row)
			{
				if(sprites[idx].posY > (sprites[idx].targetRow + checkOffsetY) * map.tileHeight)
					sprites[idx].moveY(-sprites[idx].speed);
				if(sprites[idx].posY <= (sprites[idx].targetRow + checkOffsetY) * map.tileHeight)
				{
					sprites[idx].row = sprites[idx].targetRow;
					sprites[idx].setPosition(sprites[idx].posX, (sprites[idx].targetRow + checkOffsetY) * map.tileHeight);
					return false;
				}
			}
			return true;
		} else
		{
			return false;
		}
	}

	/**
	 * Moves the map toward the target scroll by the player's speed and returns true while
	 * scrolling. The player's target cell is checked first, with the same rule as moveSprite.
	 * Every other sprite, flame, hit effect and pickup shifts by the same amount so it stays on
	 * its map cell. On arrival the map snaps to the exact tile position and offsetX or offsetY
	 * takes the target value.
	 */
	private boolean scrollMap()
	{
		for(int i = 0; i < solidTiles.length; i++)
			if(tileGrid[Math.abs(targetOffsetX) + sprites[1].targetCol - 1][Math.abs(targetOffsetY) + sprites[1].targetRow - 1] == solidTiles[i] && (solidTiles[i] != -2 || !canPassBreakable))
			{
				targetOffsetY = offsetY;
				targetOffsetX = offsetX;
				return false;
			}

		if(offsetX != targetOffsetX)
		{
			if(targetOffsetX > offsetX)
			{
				// The other objects are shifted only when map.moveX reports that the map actually
				// moved.
				if(map.posX < targetOffsetX * map.tileWidth && map.moveX(sprites[1].speed))
				{
					for(int k = 0; k < pickupList.size(); k++)
					{
						Blinker tileevent = (Blinker)pickupList.elementAt(k);
						tileevent.x += sprites[1].speed;
					}

					for(int l = 0; l < sprites.length; l++)
						if(sprites[l] != null && l != 1)
							sprites[l].moveX(sprites[1].speed);

					for(int l1 = 0; l1 < effects.length; l1++)
						if(effects[l1] != null)
							effects[l1].moveX(sprites[1].speed);

					for(int i2 = 0; i2 < hitEffects.length; i2++)
						if(hitEffects[i2] != null)
							hitEffects[i2].moveX(sprites[1].speed);

				}
				if(map.posX >= targetOffsetX * map.tileWidth)
				{
					map.setPosition(targetOffsetX * map.tileWidth, map.posY);
					offsetX = targetOffsetX;
					return false;
				}
			} else
			if(targetOffsetX < offsetX)
			{
				if(map.posX > targetOffsetX * map.tileWidth && map.moveX(-sprites[1].speed))
				{
					for(int i1 = 0; i1 < pickupList.size(); i1++)
					{
						Blinker tileevent1 = (Blinker)pickupList.elementAt(i1);
						tileevent1.x -= sprites[1].speed;
					}

					for(int j1 = 0; j1 < sprites.length; j1++)
						if(sprites[j1] != null && j1 != 1)
							sprites[j1].moveX(-sprites[1].speed);

					for(int j2 = 0; j2 < effects.length; j2++)
						if(effects[j2] != null)
							effects[j2].moveX(-sprites[1].speed);

					for(int k2 = 0; k2 < hitEffects.length; k2++)
						if(hitEffects[k2] != null)
							hitEffects[k2].moveX(-sprites[1].speed);

				}
				if(map.posX <= targetOffsetX * map.tileWidth)
				{
					map.setPosition(targetOffsetX * map.tileWidth, map.posY);
					offsetX = targetOffsetX;
					return false;
				}
			}
			return true;
		}
		if(offsetY != targetOffsetY)
		{
			if(targetOffsetY > offsetY)
			{
				if(map.posY < targetOffsetY * map.tileHeight && map.moveY(sprites[1].speed))
				{
					for(int j = 0; j < pickupList.size(); j++)
					{
						Blinker tileevent2 = (Blinker)pickupList.elementAt(j);
						tileevent2.y += sprites[1].speed;
					}

					for(int i1 = 0; i1 < sprites.length; i1++)
						if(sprites[i1] != null && i1 != 1)
							sprites[i1].moveY(sprites[1].speed);

					for(int k1 = 0; k1 < effects.length; k1++)
						if(effects[k1] != null)
							effects[k1].moveY(sprites[1].speed);

					for(int l2 = 0; l2 < hitEffects.length; l2++)
						if(hitEffects[l2] != null)
							hitEffects[l2].moveY(sprites[1].speed);

				}
				if(map.posY >= targetOffsetY * map.tileHeight)
				{
					map.setPosition(map.posX, targetOffsetY * map.tileHeight);
					offsetY = targetOffsetY;
					return false;
				}
			} else
			if(targetOffsetY < offsetY)
			{
				if(map.posY > targetOffsetY * map.tileHeight && map.moveY(-sprites[1].speed))
				{
					for(int k = 0; k < pickupList.size(); k++)
					{
						Blinker tileevent3 = (Blinker)pickupList.elementAt(k);
						tileevent3.y -= sprites[1].speed;
					}

					for(int l = 0; l < sprites.length; l++)
						if(sprites[l] != null && l != 1)
							sprites[l].moveY(-sprites[1].speed);

					for(int l1 = 0; l1 < effects.length; l1++)
						if(effects[l1] != null)
							effects[l1].moveY(-sprites[1].speed);

					for(int i2 = 0; i2 < hitEffects.length; i2++)
						if(hitEffects[i2] != null)
							hitEffects[i2].moveY(-sprites[1].speed);

				}
				if(map.posY <= targetOffsetY * map.tileHeight)
				{
					map.setPosition(map.posX, targetOffsetY * map.tileHeight);
					offsetY = targetOffsetY;
					return false;
				}
			}
			return true;
		} else
		{
			return false;
		}
	}

	/**
	 * Turns held keys into one player action per call. Nothing happens during overlays (except the
	 * game-over key), outside state 1, or while the exit or rising action (14 and up) runs. A
	 * scroll or cell step already under way finishes before new input is read.
	 */
	public final void updatePlayer()
	{
		if(gamePhase > 0)
		{
			if(gamePhase == 2 && subState == 2 && game.anyKeyPressed)
			{
				game.anyKeyPressed = false;
				game.resetIntro();
			}
			return;
		}
		if(state == 0)
			return;
		if(state != 1)
			return;
		if(sprites[1].action >= 14)
			return;
		if(scrollMap())
			return;
		if(moveSprite(1))
			return;
		if(state != 1)
			return;
		// pick the walking animation for the pressed direction
		if(game.downPressed || game.key8Pressed)
		{
			// The walk animation restarts when it has finished, or when the player was doing
			// something else.
			if(sprites[1].finished && sprites[1].action == 4 || sprites[1].action != 4)
			{
				sprites[1].setAction(4);
				sprites[1].setPlayMode(1);
			}
		} else
		if(game.leftPressed || game.key4Pressed)
		{
			if(sprites[1].finished && sprites[1].action == 6 || sprites[1].action != 6)
			{
				sprites[1].setAction(6);
				sprites[1].setPlayMode(1);
			}
		} else
		if(game.rightPressed || game.key6Pressed)
		{
			if(sprites[1].finished && sprites[1].action == 5 || sprites[1].action != 5)
			{
				sprites[1].setAction(5);
				sprites[1].setPlayMode(1);
			}
		} else
		if(game.upPressed || game.key2Pressed)
		{
			if(sprites[1].finished && sprites[1].action == 7 || sprites[1].action != 7)
			{
				sprites[1].setAction(7);
				sprites[1].setPlayMode(1);
			}
		} else
		if(game.key0Pressed && specialCharge)
		{
			// The charge is used up even when the special sprite is still visible and no special
			// starts.
			specialCharge = false;
			if(!sprites[2].isVisible())
			{
				specialRequested = 1;
				sprites[2].active = true;
				sprites[2].setPlayMode(1);
				sprites[2].setAction(0);
				sprites[2].setPosition(sprites[1].posX, sprites[1].posY);
			}
		}
		// Each direction uses the same rule. While the player is in the near half of the screen it
		// steps a cell. Otherwise the map scrolls if it can. Failing that, the player steps toward
		// the screen edge.
		if(game.downPressed || game.key8Pressed)
		{
			if(sprites[1].action != 4)
				return;
			if(sprites[1].posY < game.getHeight() / 2)
			{
				sprites[1].targetRow++;
				return;
			}
			if(map.canScrollY(-sprites[1].speed))
			{
				targetOffsetY--;
				return;
			}
			if(sprites[1].posY < game.getHeight())
			{
				sprites[1].targetRow++;
				return;
			}
		} else
		if(game.upPressed || game.key2Pressed)
		{
			if(sprites[1].action != 7)
				return;
			if(sprites[1].posY > game.getHeight() / 2)
			{
				sprites[1].targetRow--;
				return;
			}
			if(map.canScrollY(sprites[1].speed))
			{
				targetOffsetY++;
				return;
			}
			if(sprites[1].row > 1)
			{
				sprites[1].targetRow--;
				return;
			}
		} else
		if(game.leftPressed || game.key4Pressed)
		{
			if(sprites[1].action != 6)
				return;
			if(sprites[1].posX > game.getWidth() / 2)
			{
				sprites[1].targetCol--;
				return;
			}
			if(map.canScrollX(sprites[1].speed))
			{
				targetOffsetX++;
				return;
			}
			if(sprites[1].targetCol > 1)
			{
				sprites[1].targetCol--;
				return;
			}
		} else
		if(game.rightPressed || game.key6Pressed)
		{
			if(sprites[1].action != 5)
				return;
			if(sprites[1].posX < game.getWidth() / 2)
			{
				sprites[1].targetCol++;
				return;
			}
			if(map.canScrollX(-sprites[1].speed))
			{
				targetOffsetX--;
				return;
			}
			if(sprites[1].posX < game.getWidth())
			{
				sprites[1].targetCol++;
				return;
			}
		} else
		if(game.backPressed)
		{
			// menuState 0 makes the pause menu slide in again from the right.
			menuState = 0;
			state = 3;
			game.okPressed = false;
			game.backPressed = false;
			game.key5Pressed = false;
		} else
		if(!game.softPressed && (game.okPressed || game.key5Pressed))
		{
			game.key5Pressed = false;
			game.okPressed = false;
			// A bomb cannot be placed on a -2 cell, where the player can stand when
			// canPassBreakable is set.
			if(tileGrid[Math.abs(targetOffsetX) + sprites[1].col - 1][Math.abs(targetOffsetY) + sprites[1].row - 1] != -2)
			{
				// Idle actions 0-3 become 8-11 through the first test. Walking actions 4-7 become
				// 8-11 through the second, since the first leaves an idle action at 8 or more.
				// updateMenu later subtracts 8.
				if(sprites[1].action < 4)
					sprites[1].setAction(sprites[1].action + 8);
				if(sprites[1].action < 8)
					sprites[1].setAction(sprites[1].action + 4);
				sprites[1].setPlayMode(1);
				if(!sprites[0].isVisible())
				{
					sprites[0].active = true;
					sprites[0].setAction(0);
					sprites[0].setPlayMode(-1);
					sprites[0].targetCol = sprites[0].col = sprites[1].col;
					sprites[0].targetRow = sprites[0].row = sprites[1].row;
					sprites[0].setPosition(sprites[0].col * map.tileWidth - 13, sprites[0].row * map.tileHeight - 13);
					fuseStart = System.currentTimeMillis();
					return;
				}
				// With a bomb already out and the remote detonator held, a fuse start of 0 makes
				// drawGameplay set it off on the next frame.
				if(remoteDetonator)
					fuseStart = 0L;
			}
		}
	}

	/**
	 * Handles input outside play. State 7 is exit confirmation, 4 is volume and 3 is the pause
	 * menu. In play it only returns the player to idle once a place-bomb or walk animation
	 * finishes. The early return for gamePhase above 0 keeps death action 12 from being changed
	 * here.
	 */
	public final void updateMenu()
	{
		if(state == 9)
			return;
		if(gamePhase > 0)
			return;
		if(state == 0)
			return;
		if(state == 7)
		{
			game.quitGame();
			if(game.softPressed)
			{
				game.softPressed = false;
				state = 3;
			}
			return;
		}
		if(sprites[1].action >= 14)
			return;
		if(state == 6)
			return;
		if(4 == state)
		{
			game.adjustVolume();
			if(game.softPressed || game.backPressed)
			{
				game.softPressed = false;
				game.backPressed = false;
				state = 3;
			}
			return;
		}
		if(state == 3)
		{
			if(menuState < 2)
				return;
			// The selection wraps around at both ends of the five items.
			if(game.downPressed || game.key8Pressed)
			{
				if(menuSelection < menuItemCount - 1)
				{
					menuSelection++;
					return;
				}
				menuSelection = 0;
				return;
			}
			if(game.upPressed || game.key2Pressed)
			{
				if(menuSelection > 0)
				{
					menuSelection--;
					return;
				}
				menuSelection = menuItemCount - 1;
				return;
			}
			// The back key also confirms the highlighted item. The items are: 0 resume, 1 volume,
			// 2 mission hint, 3 return to intro, 4 exit bar.
			if(game.okPressed || game.backPressed || game.key5Pressed)
				switch(menuSelection)
				{
				case 0:
					state = 1;
					game.backPressed = false;
					break;

				case 1:
					state = 4;
					game.backPressed = false;
					break;

				case 2:
					state = 5;
					game.backPressed = false;
					break;

				case 3:
					game.resetIntro();
					break;

				case 4:
					state = 7;
					break;

				default:
					break;
				}
			else
			if(game.softPressed)
			{
				game.softPressed = false;
				state = 1;
			}
			return;
		}
		if(game.backPressed || game.softPressed)
			return;
		if(sprites[1].finished)
			if(sprites[1].action >= 8)
			{
				sprites[1].setAction(sprites[1].action - 8);
				sprites[1].setPlayMode(-1);
			} else
			if(sprites[1].action >= 4)
			{
				sprites[1].setAction(sprites[1].action - 4);
				sprites[1].setPlayMode(-1);
			}
	}

	/**
	 * Actions 12 and up, and a death phase already running, make a repeated hit do nothing.
	 */
	public final void onSpriteHit(Sprite sprite)
	{
		if(sprite.action < 12 && gamePhase != 2)
			killSprite(sprite);
	}

	/**
	 * The sprite must be an AnimationControl at run time for the cast to succeed. The death phase
	 * starts whichever sprite was passed.
	 */
	private void killSprite(Sprite sprite)
	{
		((AnimationControl) (sprite)).setAction(12);
		((AnimationControl) (sprite)).setPlayMode(1);
		gamePhase = 2;
		subState = 0;
	}

	private void checkTimeLimit()
	{
		// With game.trialMode, 60 s after play began this screen drops to state -1 and the
		// canvas goes to state 21.
		if(game.trialMode && state == 1 && System.currentTimeMillis() - timeLimitStart > 60000L)
		{
			timeLimitStart = 0L;
			state = -1;
			game.state = 21;
		}
	}

	/**
	 * Clears the pending cell only when the player reports being blocked at exactly that cell.
	 */
	public final void onSpriteBlocked(Sprite sprite, int i, int j)
	{
		if(sprite == sprites[1] && pendingX == i && pendingY == j)
		{
			pendingX = -1;
			pendingY = -1;
		}
	}

	public GameCanvas game;
	/**
	 * Screen state that render and the update methods switch on; the values are listed at render.
	 */
	public byte state;
	public TileMap2 map;
	/**
	 * Slot layout: 0 bomb, 1 player, 2 special attack, 3 item sprite, 4 and up the monsters.
	 */
	public Player sprites[];
	private Player effects[];
	private Player hitEffects[];
	/**
	 * offsetX and offsetY are the map scroll in cells, and the target fields hold the scroll still
	 * being moved to. Grid lookups take Math.abs of the offsets.
	 */
	private int offsetY;
	private int offsetX;
	private int targetOffsetY;
	private int targetOffsetX;
	public AnimationControl loadingSprite;
	public int kills;
	public String helpText[][];
	public boolean flashActive;
	/**
	 * Start time of the current red flash; the phase banners also use it to time their 1 s hold.
	 */
	public long flashStart;
	public byte flashCount;
	public Random random;
	public byte helpIndex;
	public Font smallFont;
	public int loadTotal;
	public int loadCount;
	public String imagePaths[];
	public Image images[];
	public Vector pickupList;
	public boolean bombPhase;
	public boolean spreadUp;
	public boolean spreadDown;
	public boolean spreadLeft;
	public boolean spreadRight;
	/**
	 * Index of the blast step under way; it also picks the flame slot (bombRange * 4 + direction).
	 */
	public byte bombRange;
	public long lastBombTime;
	public int menuY;
	public int menuState;
	public int menuItemX[];
	public DigitDisplay minutes;
	public DigitDisplay seconds;
	public DigitDisplay lives;
	public DigitDisplay stockCounter;
	public DigitDisplay killCounter;
	public long lastTimerTick;
	/**
	 * Tile values that block movement and the blast in the current level; a -2 entry here is what
	 * lets the blast clear breakable cells.
	 */
	private byte solidTiles[];
	private short loadProgress;
	private byte loadStep;
	private long fuseStart;
	private int fuseDelay;
	private int menuSelection;
	private int menuItemCount;
	public int maxBombs;
	/**
	 * Collision grid indexed [column-1][row-1], made of ground tiles with breakable cells (-2)
	 * written over them; cleared cells become -1.
	 */
	private short tileGrid[][];
	/**
	 * 0 is play, 1 the start banner, 2 the death sequence and 3 the level-clear wipe; subState
	 * steps within each.
	 */
	private byte gamePhase;
	public boolean levelComplete;
	public boolean canPassBreakable;
	public boolean remoteDetonator;
	public long timeLimitStart;
	/**
	 * 0 until the first blast step turns the bomb's pixel position into its cell.
	 */
	public int bombInitialized;
	public Random monsterRandom;
	public byte aiRoll;
	public byte menuOffset;
	public int deathTimer;
	public byte subState;
	/**
	 * Horizontal position shared by the banners and the level-clear wipe.
	 */
	public short transitionX;
	/**
	 * Progress of the state 2 reveal and of the state 8 closing wipe, 5 px per frame; each sets it
	 * back to 0 before the other starts.
	 */
	public int transitionProgress;
	public short breakableLayer[][];
	public short initialBreakableLayer[][];
	/**
	 * Scroll in cells added to a sprite's target cell when moveSprite converts it to pixels; 0 for
	 * the player.
	 */
	public int checkOffsetX;
	public int checkOffsetY;
	public boolean specialCharge;
	/**
	 * 1 from the moment the special key starts sprites[2] until releaseSpecial fires the special.
	 */
	public byte specialRequested;
	public int pendingX;
	public int pendingY;
}
