/*
 * Loads a tile map from the resource "/map/<mapId>.m", draws it, and answers questions about it:
 * whether a tile can be walked on, which object stands on a tile, and what grid route leads
 * between two tiles. The constructor reads the grid, the tile image list, the blocking bit masks
 * and the map objects, then calls loadResources. loadResources finds the tile images in pack files
 * and cuts them into per-cell source rectangles. Maps 0 and 2 are drawn straight to the screen
 * every frame. Every other map keeps a screen-sized wrap-around buffer and redraws only the strips
 * the camera has uncovered. unloadImages drops tileImages and scrollBuffer, so loadResources must
 * run again before the next paint.
 */
package ui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import anim.AnimSet;
import io.ResourceBundle;
import main.GameCanvas;
import main.ScriptCommand;
import sprite.GameData;
import sprite.Monster;
import sprite.Sprite;
import util.Dice;

/**
 * A UI component that fills the screen and holds the map grid, the camera and the map's objects.
 * Several methods read the camera and grid of GameData.tileMap rather than this instance, so they
 * expect this map to be the current one.
 */
public final class TileMap extends UiComponent {

  /**
   * Static, so it is shared by all instances. loadResources sets it only for maps 0 and 2 and
   * never clears it.
   */
  public static Image background = null;
  
  /**
   * Pixel position of the screen's top-left corner in map space.
   */
  public int cameraX = 0;
  public int cameraY = 0;

  /**
   * Only centerOn uses these, as scratch space while it clamps the camera.
   */
  private int   targetX = 0;
  private int   targetY = 0;
  /**
   * Camera position at the last buffered paint; paint measures this frame's scroll from it.
   */
  private int   lastCameraX = -999;
  private int   lastCameraY = -999;

	public int mapId = -1;
  
  /**
   * Both stay -1 when the map file is missing, so isPassable then returns false for every tile.
   */
  private int           rows = -1;
  private int           cols = -1;
  /**
   * The four arrays line up by image id: name, loaded image, and tile width and height in that
   * image.
   */
  private Image []     tileImages = null;
  /**
   * One entry per cell value: image id, then the source x and source y of that tile inside the
   * image.
   */
  private int [][]     tileCells = null;
  private int [][]     tileSizes = null;
  private String []    tileImageNames = null;
  private int           layerCount = 1;

  /**
   * Map objects read after the grid; null when the file ends there or holds a count of zero or
   * less.
   */
  private Monster []       objects = null;
  /**
   * update resets this only when more than a second has passed since the last reset.
   */
  private long             lastUpdateTime = 0;

  private Image   [][]      animFrames = null;
  /**
   * Each row holds 0, the frame count and the animation type, in that order.
   */
  private byte    [][]      animInfo = null;
  /**
   * Cell values stored as signed bytes. Readers add 256 to negative values to get 0..255, and 255
   * marks an empty cell.
   */
  private byte    [][]      cells = null;
  /**
   * Four longs make 256 bits. A set bit n means cells with value n block movement.
   */
  private long      []     blockMasks = null;
  /**
   * Number of rows in tileCells, read from the map header.
   */
  private int               cellCount = 0;
  
  /**
   * While true, the next buffered paint repaints the whole buffer instead of just the uncovered
   * edges.
   */
  private boolean           needsRedraw = true;
  /**
   * Wrap point inside scrollBuffer: the buffer pixel that is shown at the screen's top-left
   * corner.
   */
  private int               bufferOffsetX = 0;
  private int               bufferOffsetY = 0;
  private Image              scrollBuffer = null;

  public TileMap(int mapId) {
    // Passes the component kind 2 to UiComponent.
    super((byte) 2);
    this.mapId = mapId;
		InputStream stream = null;
    DataInputStream raw = null;
    try {
			String resPath = "/map/" + mapId + ".m";
			stream = TileMap.class.getResourceAsStream(resPath);

      if (stream != null) {
        raw = new DataInputStream(stream);
        // The file begins with a length-prefixed block and one more int; both are skipped before
        // the map body is read. The block is read through, as skip may move fewer bytes.
        int mapSize = raw.readInt();
        raw.readInt();
        raw.readFully(new byte[mapSize]);
        // The grid must be read first: readObjects picks up directly after the last block-mask
        // long.
        readMapData(raw);
        objects = readObjects(raw);
      }
    } catch (Exception e) {
      // A read error leaves the map partly filled and is only printed. The resource-loading step
      // below still runs, because the stream was opened.
      e.printStackTrace();
    } finally {
      Dice.closeQuietly(stream);
      Dice.closeQuietly(raw);
    }
    // 找不到地图文件时不加载图块资源
    if (stream != null) {
      loadResources();
    }
    // The component always covers the whole screen, whatever the map's pixel size.
    width = GameCanvas.screenWidth;
    height = GameCanvas.screenHeight;
    leftKeyIcon = 3;
    rightKeyIcon = 5;
  }

  /**
   * Reads a signed short count followed by that many Monster records, each consumed by
   * Monster.readFrom. Returns null when no bytes are left or the count is zero or negative.
   */
  private static Monster []
  readObjects(DataInputStream raw) throws IOException {
    if (raw.available() == 0) {
      return null;
    }
    short count = raw.readShort();
    if (count <= 0) {
      return null;
    }
    Monster [] result = new Monster[count];
    for (int i = 0; i < count; ++i) {
			result[i] = new Monster();
      result[i].readFrom(raw);
    }
    return result;
  }
  
  /*
   * 判断像素坐标(x, y)所在的地图格子是否可通过
   */
  public final boolean isPassable(int x, int y) {
		// Integer division rounds toward zero, so pixels -1 to -15 also map to tile 0 and pass the
		// bounds test.
		int tx = x / 16;
		int ty = y / 16;
    if (tx < 0 || ty < 0 || ty >= rows || tx >= cols) {
      return false;
    }
    Monster object = getObjectAt(tx, ty);
    // An object on the tile blocks the way unless it is passable.
    if (object != null && !object.isPassable()) {
      return false;
    }
    // Bytes are signed, so a stored 200 comes back as -56; adding 256 gives 200 again.
    int blockId = cells[ty][tx];
    if (blockId < 0) {
      blockId += 256;
    }
    if (blockId == 255) {
      return false;
    }
    // Picks the mask word and bit for the cell value. For cell value 130 that is word 2, bit 2,
    // and the tile is passable when that bit is clear.
    int idx = blockId / 64;
    int bit = blockId % 64;
    if (idx < 0) {
      return false;
    }
    return ((blockMasks[idx] & (1L << bit)) == 0);
  }

  /**
   * Linear search in array order, so if several objects share a tile the first one wins. Returns
   * null when there are no objects.
   */
  public final Monster getObjectAt(int tx, int ty) {
    if (objects == null || objects.length <= 0) {
      return null;
    }
    Monster result = null;
    for (int i = 0; i < objects.length; ++i) {
      result = objects[i];
      if (result.getTileX() == tx && result.getTileY() == ty) {
        return result;
      }
    }
    return null;
  }

  /**
   * The script is looked up by the object's spriteId together with the mapId of GameData.tileMap,
   * not this instance's mapId.
   */
  public final ScriptCommand
  getScriptAt(int tx, int ty, byte rangeLimit) {
    Monster obj = getObjectAt(tx, ty);
    // Only objects whose getAiMode() returns 2 and which are active yield a script; rangeLimit is
    // not used.
    if (obj == null || obj.getAiMode() != 2
        || !obj.isActive()) {
      return null;
    }
    short objectId = obj.spriteId;
    ScriptCommand script = GameData.loadScript(
        GameData.tileMap.mapId, objectId);
    return script;
  }
  
  /**
   * Converts tile counts to pixels with a shift by 4, i.e. times 16; 40 columns gives 640. If the
   * map was never read, this gives -16.
   */
  public final int getPixelWidth() {
    return (cols << 4);
  }

  public final int getPixelHeight() {
    return (rows << 4);
  }
  
  /**
   * Advances the animation of, then updates, every map object and then every entry of
   * GameData.activeEntries, in that order. activeEntries is used without a null check, so it must
   * be set before this runs.
   */
  public final void update() {
    // Nothing else reads the elapsed time; the only effect is refreshing lastUpdateTime once more
    // than a second has passed.
    long elapsed = System.currentTimeMillis() - lastUpdateTime;
    if (elapsed > 1000) {
      lastUpdateTime = System.currentTimeMillis();
    }
    
    Monster obj = null;
    if (objects != null && objects.length > 0) {
      for (int i = 0; i < objects.length; ++i) {
        obj = objects[i];
        obj.advanceAnimation();
        obj.update();
      }
    }
    for (int i = 0; i < GameData.activeEntries.length; i++) {
      Sprite spr = GameData.activeEntries[i];
      spr.advanceAnimation();
      spr.update();
    }
  } // update()
  
  public final Monster [] getObjects() {
    return objects;
  }
  
  /**
   * Entry 0 of GameData.activeEntries is checked before the map objects, so it wins when both
   * share the id.
   */
  public final Sprite findActor(short id) {
    if (GameData.activeEntries[0].spriteId == id) {
      return GameData.activeEntries[0];
    }
    return getObjectById(id);
  }
  
  /**
   * Returns the first object with a matching spriteId, or null. It assumes no element of objects
   * is null.
   */
  public final Monster getObjectById(short objId) {
    if (objects == null) {
      return null;
    }
    for (int i = 0; i < objects.length; ++i) {
      if (objects[i].spriteId == objId) {
        return objects[i];
      }
    }
    return null;
  }
  
  /**
   * Field order in the stream: layer count, columns-1, rows-1, two skipped bytes, image count and
   * cell count, then per image its tile width, tile height and UTF name, then animation headers,
   * the grid row by row, and four mask longs.
   */
  private void readMapData(DataInputStream raw) throws IOException {
		layerCount = raw.readByte();
		// Stored minus one, so a byte of 0..255 gives 1 to 256 columns; the same holds for rows.
		cols = Dice.unsigned(raw.readByte()) + 1;
		rows = Dice.unsigned(raw.readByte()) + 1;
		// two bytes that are not used
    raw.readByte();
    raw.readByte();
		int imageCount = Dice.unsigned(raw.readByte());
		cellCount = Dice.unsigned(raw.readByte());
		tileImageNames = new String[imageCount];
		tileSizes = new int[imageCount][2];
		for (int i = 0; i < imageCount; ++i) {
			tileSizes[i][0] = Dice.unsigned(raw.readByte());
			tileSizes[i][1] = Dice.unsigned(raw.readByte());
			tileImageNames[i] = raw.readUTF();
		}
		
		// Read signed: a byte above 127 comes out negative, and then no animation table is made
		// and no frame headers are read.
		int animCount = raw.readByte();
		if (animCount > 0) {
			animFrames = new Image[animCount][];
			animInfo = new byte[animCount][3];
			for (int i = 0; i < animCount; ++i) {
				byte animType = raw.readByte();
				byte frameCount = raw.readByte();
				animInfo[i][0] = 0;
				animInfo[i][1] = frameCount;
				animInfo[i][2] = animType;
				animFrames[i] = new Image[frameCount];
			}
		}

		// The grid is stored row by row, each row holding cols bytes, so a 20 by 15 map takes 300
		// bytes here.
		cells = new byte[rows][cols];
		for (int row = 0; row < rows; ++row) {
			for (int col = 0; col < cols; ++col) {
				cells[row][col] = raw.readByte();
			}
		}

		blockMasks = new long[4];
		for (int i = 0; i < blockMasks.length; ++i) {
			blockMasks[i] = raw.readLong();
		}
  } // readMapData

	/**
	 * Besides the tile images, this picks the background for maps 0 and 2, or makes the scroll
	 * buffer for other maps. It also forces a full redraw on the next paint. Tile loading is
	 * skipped when the names and sizes are missing or differ in length.
	 */
	public final void loadResources() {
    if (mapId == 2) {
      background = Dice.loadImage("/hill.png");
    }
    if (mapId == 0) {
      background = Dice.loadImage("/4.png");
    }
    needsRedraw = true;
    if (mapId != 0 && mapId != 2) {
      scrollBuffer = Image.createImage(
          GameCanvas.screenWidth, GameCanvas.screenHeight);
    }
    if (tileImageNames == null || tileSizes == null
        || tileImageNames.length != tileSizes.length) {
      return;
    }
		tileImages = new Image[tileImageNames.length];
    tileCells = new int[cellCount][3];
    ResourceBundle pak = null;
    boolean allLoaded = false;
		// Searches the packs /mi0.pak to /mi5.pak in turn. An image found in an earlier pack is
		// kept, and the search stops once every image has been found.
		for (int i = 0; i <= 5 && !allLoaded; ++i) {
      allLoaded = true;
      pak = ResourceBundle.open("/mi" + i + ".pak");
      for (int k = 0; k < tileImageNames.length; ++k) {
        if (tileImages[k] != null) {
          continue;
        }
        tileImages[k] = pak.findImage(tileImageNames[k] + ".png");
        if (tileImages[k] == null) {
          allLoaded = false;
        }
      }
    }

    // Cuts each loaded image into a grid of tiles, row by row, and numbers the tiles across all
    // images in order; that number is the cell value. For a 64x32 image with 16x16 tiles, rowStep
    // is 4 and there are 8 tiles; tile 5 gets source x 16 and y 16. Images that failed to load are
    // skipped, which shifts the numbers of every later image.
    int rowStep = 0;
    int cellIndex = 0;
    for (int i = 0; i < tileImageNames.length; ++i) {
			if (tileImages[i] == null) {
        continue;
      }
      rowStep = tileImages[i].getWidth() / tileSizes[i][0];
      int rowCount = tileImages[i].getHeight() / tileSizes[i][1];
      int total = rowStep * rowCount;
      for (int k = 0; k < total; ++k) {
        tileCells[cellIndex][0] = i;
        tileCells[cellIndex][1] = tileSizes[i][0] * (k % rowStep);
        tileCells[cellIndex][2] = tileSizes[i][1] * (k / rowStep);
        cellIndex++;
      }
    }
  } // loadResources

  /**
   * Maps 0 and 2 are drawn directly, with tiles and actors interleaved row by row. Every other map
   * goes through the scroll buffer, and its actors are drawn on top afterwards with tile overlays.
   */
  public final void paint(Graphics g, int x, int y) {
      TileMap map = this;
    	Image image = null;
      
    	// Draws either the background or a plain fill for map 2, and then the tiles. Tiles are
    	// anchored at their bottom-left corner, so tall tiles reach upward over earlier rows.
    	if (map.mapId == 2 || map.mapId == 0) {
      	if (background != null) {
        	g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
      	}
      	else if (map.mapId == 2) {
        	g.setColor(0x2F82F8);
        	g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      	}
      	int tx = 0;
      	int ty = 0;
      	int tileCol = map.cameraX / 16;
      	int tileRow = map.cameraY / 16;
      	int col = 0;
      	int imageId = 0;
      	int cellValue = 0;
      	int runWidth = 0;
      	int left = 0;
      	int top = 0;
      	int prevCell = 0;
      	int [] cellInfo = null;
      	for (int layer = 0; layer < map.layerCount; ++layer) {
        	ty = 0;
        	// Rows run 64 pixels past the screen so that tall tiles whose base is below the screen
        	// still show their top parts.
        	while (ty < GameCanvas.screenHeight + 64) {
          	tx = 0;
          	col = tileCol;
          	while (tx < GameCanvas.screenWidth + 16) {
            	if (tileRow < 0 || tileRow >= map.rows || col < 0 || col >= map.cols) {
              	tx += 16;
              	col++;
              	continue;
            	}
            	cellValue = map.cells[tileRow][col];
            	if (cellValue < 0) {
              	cellValue += 256;
            	}
            	if (cellValue < 0 || cellValue == 255 || cellValue >= map.tileCells.length) {
              	tx += 16;
              	col++;
              	continue;
            	}
            	cellInfo = map.tileCells[cellValue];
            	imageId = cellInfo[0];
            	if (imageId < 0 || imageId >= map.tileImages.length) {
              	tx += 16;
              	col++;
              	continue;
            	}
            	image = map.tileImages[imageId];
            	if (image == null) {
              	tx += 16;
              	col++;
              	continue;
            	}
            	left = col * 16 - map.cameraX;
            	// The +16 makes this the bottom edge of the tile's cell, which the BOTTOM|LEFT
            	// anchor below expects.
            	top = tileRow * 16 - map.cameraY + 16;
            	if (top > GameCanvas.screenHeight + 16) {
              	if ((top + image.getHeight() < GameCanvas.screenHeight)) {
                	tx += 16;
                	col++;
                	continue;
              	}
            	}
            	// Example: cells 10, 11 and 12 from the same 64-pixel-wide image, with 16-pixel
            	// tiles, starting at source x 0, grow runWidth from 16 to 48 and are drawn with
            	// one call. The width check stops a run from reading past the image's right edge.
            	// Because col and tx advance with the run, the outer loop resumes after the last
            	// merged cell.
            	runWidth = map.tileSizes[imageId][0];
            	prevCell = cellValue;
            	// 合并同一行中连续且来自同一图片的图块, 一次绘制
            	while (col + 1 < map.cols) {
              	cellValue = map.cells[tileRow][col + 1];
              	if (cellValue < 0) {
                	cellValue += 256;
              	}
              	if (cellValue == 255 || cellValue < 0 || cellValue >= map.tileCells.length) {
                	break;
              	}
              	if (cellValue != prevCell + 1) {
                	break;
              	}
              	prevCell = cellValue;
              	if (map.tileCells[cellValue][0] != imageId) {
                	break;
              	}
              	if (cellInfo[1] + runWidth + map.tileSizes[imageId][0] > image.getWidth()) {
                	break;
              	}
              	runWidth += map.tileSizes[imageId][0];
              	col++;
              	tx += 16;
            	}
            	GameCanvas.tileDrawCount++;
            	Dice.drawRegion(g, image, cellInfo[1],
                              cellInfo[2], runWidth,
                              map.tileSizes[imageId][1],
                              left,
                              top,
                              (Graphics.BOTTOM | Graphics.LEFT));
            	tx += 16;
            	col++;
          	} // while (tx < GameCanvas.screenWidth + 16)

          	// Actors are drawn right after their tile row. Tiles in later rows, which are nearer
          	// the viewer, are then drawn over them.
          	if (objects != null) {
            	drawActorRow(g, tileRow, objects, 0, objects.length);
          	}
          	// When followersShown is false only entry 0 of activeEntries is drawn.
          	if (GameData.followersShown) {
            	drawActorRow(g, tileRow, GameData.activeEntries, 0,
                	GameData.activeEntries.length);
          	}
          	else {
            	drawActorRow(g, tileRow, GameData.activeEntries, 0, 1);
          	}
          	ty += 16;
          	tileRow++;
        	} // while (ty < GameCanvas.screenHeight + 64)
      	} // for map.layerCount
      	return;
    	} // mapId == 2 || mapId == 0

      // needsRedraw ⇒ 全部再画
      // camera Δ < Buffer ⇒ Buffer の部分再画
		int dx = map.cameraX - map.lastCameraX;
		int dy = map.cameraY - map.lastCameraY;
		// The buffer has the screen's size, since loadResources creates it that way. A scroll of a
		// full buffer width or height leaves nothing to reuse, so that case takes the full
		// repaint.
		int bw = map.scrollBuffer.getWidth();
		int bh = map.scrollBuffer.getHeight();
    	if (map.needsRedraw
        		|| Math.abs(dx) >= bw
        		|| Math.abs(dy) >= bh) {
			Graphics bg = map.scrollBuffer.getGraphics();
			if (background == null && map.mapId == 2) {
				bg.setColor(3182840);
			}
			else {
				bg.setColor(0);
			}
			bg.fillRect(0, 0, bw, bh);
			// A full repaint puts camera pixel (cameraX, cameraY) at buffer (0, 0), which is why
			// both wrap offsets are reset to zero.
			map.drawTiles(bg, map.cameraX, map.cameraY, bw, bh, 0, 0);
			map.bufferOffsetX = 0;
			map.bufferOffsetY = 0;
			g.drawImage(map.scrollBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
			map.needsRedraw = false;
    	}
    	else {
      	// The buffer is used as a wrap-around surface. A scroll only moves the wrap offset and
      	// redraws the strip that has come into view. When the move crosses the buffer edge, it is
      	// split into the part up to the edge and the remainder beyond it.
      	int cdx = 0;
      	int tcx = map.cameraX;
      	int tcy = map.cameraY;
      	// Example: with bw 240, offset 230 and dx 20, cdx is 10. The first 10 pixels end at the
      	// buffer's right edge, drawn while cameraX is moved back 10. The offset then wraps to 0
      	// and the remaining 10 are drawn at the left edge.
      	if (dx > 0 && map.bufferOffsetX + dx > bw) {
			cdx = bw - map.bufferOffsetX;
			map.bufferOffsetX = bw;
			// The camera is moved back temporarily so the edge strip is drawn for the position at
			// the wrap point; it is restored from tcx and tcy below.
			map.cameraX -= (dx - cdx);
			dy = map.shiftBuffer(dy, bh, cdx);
			dx -= cdx;
			map.bufferOffsetX = 0;
      	}
      	else if (dx < 0 && map.bufferOffsetX + dx < 0) {
			cdx = -map.bufferOffsetX;
			map.bufferOffsetX = 0;
			map.cameraX -= (dx - cdx);
			dy = map.shiftBuffer(dy, bh, cdx);
			dx -= cdx;
			map.bufferOffsetX = bw;
      	}
      	else {
			// No wrap: the whole horizontal move is handled inside shiftBuffer, so no horizontal
			// work is left for the call below.
			map.bufferOffsetX += dx;
			dy = map.shiftBuffer(dy, bh, dx);
			dx = 0;
      	}
      	map.bufferOffsetX += dx;
      	map.bufferOffsetY += dy;
      	map.cameraX = tcx;
      	map.cameraY = tcy;
      	// Draws whatever remains after a wrap; dx and dy are zero when nothing is left.
      	map.drawBufferEdges(map.scrollBuffer,
                        map.bufferOffsetX, map.bufferOffsetY,
                        dx, dy, map.cameraX, map.cameraY);
        // The four copies put buffer point (bufferOffsetX, bufferOffsetY) at the screen's
        // top-left. The buffer's lower-right part fills the top-left of the screen and the wrapped
        // parts fill the other three corners.
        Dice.drawRegion(g, map.scrollBuffer, 0, 0, map.bufferOffsetX,
                        map.bufferOffsetY, GameCanvas.screenWidth,
                        GameCanvas.screenHeight,
                        (Graphics.BOTTOM | Graphics.RIGHT));
        Dice.drawRegion(g, map.scrollBuffer, map.bufferOffsetX, 0,
                      GameCanvas.screenWidth - map.bufferOffsetX,
                      map.bufferOffsetY,
                      0, GameCanvas.screenHeight,
                      (Graphics.BOTTOM | Graphics.LEFT));
        Dice.drawRegion(g, map.scrollBuffer, 0, map.bufferOffsetY,
                      map.bufferOffsetX,
                      GameCanvas.screenHeight - map.bufferOffsetY,
                      GameCanvas.screenWidth, 0,
                      (Graphics.TOP | Graphics.RIGHT));
        Dice.drawRegion(g, map.scrollBuffer, map.bufferOffsetX,
                      map.bufferOffsetY,
                      GameCanvas.screenWidth - map.bufferOffsetX,
                      GameCanvas.screenHeight - map.bufferOffsetY,
                      0, 0, (Graphics.TOP | Graphics.LEFT));
    	}
    	map.lastCameraX = map.cameraX;
    	map.lastCameraY = map.cameraY;
    	// Actors on buffered maps are drawn over the finished tile picture, row by row from the
    	// top. drawActors then redraws the tiles in front of each one.
    	int camX = map.cameraX;
    	int camY = map.cameraY;
    	int tileRow = camY / 16 - 1;
    	for (int depth = 0; depth < GameCanvas.screenHeight + 48; depth += 16) {
      		tileRow++;
      		if (map.objects != null) {
        		drawActors(g, map.objects, tileRow, 0,
                		map.objects.length, camX, camY);
      		}
      		if (GameData.followersShown) {
				drawActors(g, GameData.activeEntries, tileRow, 0,
						GameData.activeEntries.length, camX, camY);
      		}
      		else {
				drawActors(g, GameData.activeEntries, tileRow, 0, 1, camX, camY);
      		}
    	}
  } // paint

  /**
   * Applies the vertical part of a scroll to the buffer and draws the uncovered strips, using bdx
   * as the horizontal amount. Returns the vertical remainder left after wrapping past the top or
   * bottom edge, or 0 when no wrap happened. In the wrap cases cameraY stays lowered by that
   * remainder, and paint restores it.
   */
  private int
  shiftBuffer(int dy, int bh, int bdx) {
    TileMap map = this;
    int ddy = 0;
    int amount;
    if (dy > 0 && map.bufferOffsetY + dy > bh) {
      // Draws the strip up to the buffer edge first, then wraps the offset to the opposite edge so
      // the caller can draw the rest.
      ddy = bh - map.bufferOffsetY;
      map.bufferOffsetY = bh;
      map.cameraY -= (dy - ddy);
      map.drawBufferEdges(map.scrollBuffer, map.bufferOffsetX,
                          map.bufferOffsetY, bdx, ddy,
                          map.cameraX, map.cameraY);
      map.bufferOffsetY = 0;
      amount = dy - ddy;
    }
    else if (dy < 0 && map.bufferOffsetY + dy < 0) {
      ddy = -map.bufferOffsetY;
      map.bufferOffsetY = 0;
      map.cameraY -= (dy - ddy);
      map.drawBufferEdges(map.scrollBuffer, map.bufferOffsetX,
                          map.bufferOffsetY, bdx, ddy,
                          map.cameraX, map.cameraY);
      map.bufferOffsetY = bh;
      amount = dy - ddy;
    }
    else {
      ddy = dy;
      map.bufferOffsetY += ddy;
      map.drawBufferEdges(map.scrollBuffer, map.bufferOffsetX,
                          map.bufferOffsetY, bdx, ddy,
                          map.cameraX, map.cameraY);
      amount = 0;
    }
    return amount;
  }

  /**
   * Fills the newly exposed strips of the wrap-around buffer with the background color and draws
   * their tiles. Each strip is drawn in two pieces, because the part on one side of the wrap point
   * shows the top of the screen and the part on the other side shows the bottom.
   */
  private void
  drawBufferEdges(Image image, int bufX, int bufY, int dx, int dy,
                  int camX, int camY) {
  	int width = 0;
  	int height = 0;
  	Graphics g = null;
  	width = image.getWidth();
  	height = image.getHeight();
  	g = image.getGraphics();
  	int bgColor = 0;
  	if (mapId == 2 && background == null) {
    	bgColor = 3182840;
  	}
  	if (dx != 0) {
    	if (dx > 0) {
      	g.setColor(bgColor);
			g.fillRect(bufX - dx, 0, dx, height);
      	// For a rightward move, the strip just before bufX shows the view's right edge, at world x
      	// camX + width - dx. Rows from bufY down show camY onward, and rows above bufY show the
      	// lower part of the view.
      	drawTiles(g, camX + width - dx, camY, dx,
        	      height - bufY, bufX - dx, bufY);
      	drawTiles(g, camX + width - dx, camY + height - bufY, dx,
                	bufY, bufX - dx, 0);
    	}
    	else {
      	g.setColor(bgColor);
      	g.fillRect(bufX, 0, -dx, height);
      	drawTiles(g, camX, camY, -dx, height - bufY, bufX, bufY);
			drawTiles(g, camX, camY + height - bufY, -dx, bufY, bufX, 0);
    	}
  	}
  	if (dy != 0) {
    	if (dy > 0) {
      	g.setColor(bgColor);
      	g.fillRect(0, bufY - dy, width, dy);
      	// For a downward move, the strip just above bufY shows the view's bottom rows. Columns
      	// from bufX on show camX onward, and columns before bufX show camX + width - bufX onward.
      	drawTiles(g, camX, camY + height - dy, width - bufX, dy, bufX, bufY - dy);
      	drawTiles(g, camX + width - bufX, camY + height - dy, bufX, dy, 0, bufY - dy);
    	}
    	else {
      	g.setColor(bgColor);
      	g.fillRect(0, bufY, width, -dy);
      	drawTiles(g, camX, camY, width - bufX, -dy, bufX, bufY);
      	drawTiles(g, camX + (width - bufX), camY, bufX, -dy, 0,   bufY);
    	}
  	}
  } // drawBufferEdges

  /**
   * Draws every tile whose cell lies in the world rectangle starting at (camX, camY), placing that
   * corner at (startX, startY) in g. Drawing is clipped to the target rectangle. The earlier clip
   * is saved first and restored at the end.
   */
  private void
  drawTiles(Graphics g, int camX, int camY, int width, int height, int startX, int startY) {
    TileMap map = this;
    int imageId = 0;
    int srcX = 0;
    int srcY = 0;
    int drawX = 0;
    int drawY = 0;
    if (width == 0 || height == 0) {
      return;
    }
    int [] clip = Dice.saveClip(g);
    g.clipRect(startX, startY, width, height);
    int cameraTileX = camX / 16;
    int cameraTileY = camY / 16;
    int cellValue = 0;
    Image img = null;
    int cellX = 0;
    int cellY = 0;
    int maxX = camX + width;
    // Looks 80 pixels past the bottom so that tall tiles based below the rectangle, which reach up
    // into it, are still drawn.
    int maxY = camY + height + 80;
    int y = cameraTileY << 4;
    while (y < maxY) {
      int x = cameraTileX << 4;
      while (x < maxX) {
        cellX = x / 16;
        cellY = y / 16;
        if (cellX >= 0 && cellX < map.cols && cellY >= 0 && cellY < map.rows) {
          cellValue = map.cells[cellY][cellX];
          if (cellValue < 0) {
            cellValue += 256;
          }
          if (cellValue == 255 || cellValue < 0 || cellValue >= map.tileCells.length) {
            x += 16;
            continue;
          }
          imageId = map.tileCells[cellValue][0];
          if (imageId < 0 || imageId >= map.tileImages.length) {
            x += 16;
            continue;
          }
          img = map.tileImages[imageId];
          if (img == null) {
            x += 16;
            continue;
          }
          srcX = map.tileCells[cellValue][1];
          srcY = map.tileCells[cellValue][2];
          drawX = x - camX + startX;
          drawY = y - camY + startY + 16;
          // A BOTTOM-anchored tile whose top edge would be at or below the screen bottom cannot be
          // seen.
          if (drawY - map.tileSizes[imageId][1] >= GameCanvas.screenHeight) {
            x += 16;
            continue;
          }
          GameCanvas.tileDrawCount++;
          Dice.drawRegion(g, img, srcX,
                          srcY,
                          map.tileSizes[imageId][0], map.tileSizes[imageId][1],
                          drawX, drawY, (Graphics.BOTTOM | Graphics.LEFT));
        }
        x += 16;
      } // while (x < maxX)
      y += 16;
    } // while (y < maxY)
    Dice.restoreClip(g, clip);
  } // drawTiles

  /**
   * Draws each visible sprite in tile row tileY, from index maxIndex-1 down to 0. After each one
   * it redraws the tiles in the rows below its left, own and right columns. A maxIndex larger than
   * owners.length makes it return before drawing anything.
   */
  private void
  drawActors(Graphics g, Sprite [] owners, int tileY, int minIndex,
             int maxIndex, int camX, int camY) {
  	if (owners == null) {
      return;
  	}
  	int index = 0;
  	int sx = 0;
  	int sy = 0;
  	for (index = maxIndex - 1; index >= 0; --index) {
      if (index >= owners.length) {
        return;
      }
      if (owners[index] == null || !owners[index].isVisible()) {
        continue;
      }
      if (owners[index].getTileY() != tileY) {
        continue;
      }
      // The +8 and +16 turn the sprite's map position into the screen point passed to its paint
      // method.
      sx = owners[index].getPosX() - camX + 8;
      sy = owners[index].getPosY() - camY + 16;
      owners[index].paint(g, sx, sy);
      int tileX = owners[index].getTileX();
      int tileYActual = owners[index].getTileY();
      // A sprite between two rows already overlaps the next row, so overlay checks start one row
      // lower.
      if (owners[index].getPosY() % 16 != 0) {
				tileYActual++;
      }
      drawTileOverlay(g, tileX - 1, tileYActual, camX, camY);
      drawTileOverlay(g, tileX, tileYActual, camX, camY);
      drawTileOverlay(g, tileX + 1, tileYActual, camX, camY);
    }
  } // drawActors

  /**
   * Redraws tiles in the four rows below (tileX, tileY) whose images are tall enough to reach up
   * over that row. Each redrawn tile recurses, so tiles further in front are drawn over it again.
   */
  private void
  drawTileOverlay(Graphics g, int tileX, int tileY, int camX, int camY) {
    Image img = null;
    int tileId = 0;
    int cellValue = 0;
    int k = 0;
    for (k = 1; k < 5; ++k) {
      if (tileX < 0 || tileX >= cols || tileY + k < 0 || tileY + k >= rows) {
        continue;
      }
      if ((cellValue = cells[tileY + k][tileX]) < 0) {
        cellValue += 256;
      }
      if (cellValue == 255 || cellValue < 0 || cellValue >= tileCells.length) {
        continue;
      }
      if ((tileId = tileCells[cellValue][0]) < 0 || tileId >= tileImages.length) {
        continue;
      }
      if ((img = tileImages[tileId]) == null) {
        continue;
      }
      int drawX = tileX * 16 - camX;
      int drawY = (tileY + k) * 16 - camY + 16;
      // Example: a 48-pixel-tall tile two rows down (k=2) passes, since 48 > 32, but the same tile
      // three rows down does not, since 48 > 48 is false.
      if (tileSizes[tileId][1] > k * 16 &&
          drawY - (tileSizes[tileId][1]) < GameCanvas.screenHeight) {
        GameCanvas.tileDrawCount++;
        Dice.drawRegion(g, img, tileCells[cellValue][1], tileCells[cellValue][2], tileSizes[tileId][0], tileSizes[tileId][1], drawX, drawY, (Graphics.BOTTOM | Graphics.LEFT)
          );
        drawTileOverlay(g, tileX, tileY + k, camX, camY);
      }
    }
  }

  public final void centerOn(Sprite sprite) {
    if (sprite == null) {
      return;
    }
    // The sprite centre is at pixel x+8 and the camera is clamped to GameData.tileMap's pixel
    // bounds; on a map smaller than the screen the lower clamp wins and gives a negative value.
    targetX = sprite.getPosX() + 8 - GameCanvas.halfWidth;
    // The vertical offset is -8 while the horizontal one is +8.
    targetY = sprite.getPosY() - 8 - GameCanvas.halfHeight;
    if (targetX < 0) {
      targetX = 0;
    }
    if (targetY < 0) {
      targetY = 0;
    }
    if (targetX + GameCanvas.screenWidth > (GameData.tileMap.cols << 4)) {
      targetX = (GameData.tileMap.cols << 4) - GameCanvas.screenWidth;
    }
    if (targetY + GameCanvas.screenHeight > (GameData.tileMap.rows << 4)) {
      targetY = (GameData.tileMap.rows << 4) - GameCanvas.screenHeight;
    }
    cameraX = targetX;
    cameraY = targetY;
  }
  
  /**
   * Keys -7 and -6 go to the listener as stop and pause; all other keys go to entry 0 of
   * activeEntries, then the camera follows the camera target unless cameraMode is 2.
   */
  public final void handleKey(int key, int heldKey) {
    switch (key) {
      case -7:
        if (listener != null) {
          listener.onStop(this);
        }
        break;
      case -6:
        if (listener != null) {
          listener.onPause(this);
        }
        break;
      default:
        GameData.activeEntries[0].handleKey(key, heldKey);
        Sprite target;
        // The camera recenters only when the target id resolves to a sprite; otherwise it stays
        // where it was.
        if (GameData.cameraMode != 2
            && (target = GameData.tileMap.findActor(GameData.cameraTargetId)) != null) {
          centerOn(target);
        }
        break;
    }
  }

	/**
	 * Dice.scrollTarget works out the new camera position from the current one and the deltas, and
	 * returns it as {x, y}.
	 */
	public final void scroll(int dx, int dy) {
		int [] target = Dice.scrollTarget(cameraX, cameraY, dx, dy);
		cameraX = target[0];
		cameraY = target[1];
	}

	/**
	 * Each axis moves by the absolute step toward its target and stops on it without passing it.
	 * For example, cameraX 100, target 110 and step -4 gives 104. A step of 0 leaves the camera
	 * unchanged.
	 */
	public final void moveTowards(int targetX, int targetY, int step) {
		if (targetX != cameraX) {
			if (targetX > cameraX) {
			cameraX += Math.abs(step);
			if (cameraX > targetX) {
				cameraX = targetX;
			}
			}
			else {
			cameraX -= Math.abs(step);
			if (cameraX < targetX) {
				cameraX = targetX;
			}
			}
		}
		if (targetY != cameraY) {
			if (targetY > cameraY) {
			cameraY += Math.abs(step);
			if (cameraY > targetY) {
				cameraY = targetY;
			}
			}
			else {
			cameraY -= Math.abs(step);
			if (cameraY < targetY) {
				cameraY = targetY;
			}
			}
		}
	}

  /**
   * Best-first grid search. frontier holds the nodes still to be chosen and visited the nodes
   * already chosen. Returns null when start and goal are the same or no route exists.
   */
  public final byte [] findPath(int startX, int startY, int goalX, int goalY) {
    if (startX == goalX && startY == goalY) {
      return null;
    }
    Vector frontier = new Vector();
    Vector visited = new Vector();
    // Each node is {tileX, tileY, cost, direction code}. The start gets code 4, which buildPath
    // never follows, since its walk stops on reaching the start.
    int[] current = new int[] {
      startX, startY, Dice.heuristic(startX, goalX, goalY), 4 };
    visited.addElement(current);
    do {
      int baseX = current[0];
      int baseY = current[1];
      // Each neighbour gets the code that stepInDirection later maps back to the current node: the
      // tile above gets 2, below 3, left 0 and right 1.
      expandNode(baseX, baseY - 1, startX, startY, goalX, goalY, frontier, visited, (byte) 2);
      expandNode(baseX, baseY + 1, startX, startY, goalX, goalY, frontier, visited, (byte) 3);
      expandNode(baseX - 1, baseY, startX, startY, goalX, goalY, frontier, visited, (byte) 0);
      expandNode(baseX + 1, baseY, startX, startY, goalX, goalY, frontier, visited, (byte) 1);
      // The loop ends when the frontier empties, for example when the goal is blocked and so never
      // added, or when the goal tile is chosen.
      if ((current = pickLowestCost(frontier)) == null) {
        return null;
      }
      frontier.removeElement(current);
      visited.addElement(current);
    } while (current[0] != goalX || current[1] != goalY);
    return buildPath(visited, current, startX, startY);
  }

  /**
   * Adds a neighbour to the frontier unless it is blocked or already in either list. So each tile
   * appears at most once across both lists, and a node's parent link is fixed when it is first
   * seen.
   */
  private void expandNode(int nextX, int nextY, int startX, int startY,
                          int goalX, int goalY, Vector frontier,
                          Vector visited, byte direction) {
    if (!isPassable(nextX << 4, nextY << 4)) {
      return;
    }
    if (findNode(nextX, nextY, frontier) != null) {
      return;
    }
    if (findNode(nextX, nextY, visited) != null) {
      return;
    }
    int[] entry = new int[4];
    entry[0] = nextX;
    entry[1] = nextY;
    // The cost is the sum of two Dice.heuristic values, using the neighbour's x together with the
    // start and the goal coordinates.
    entry[2] = Dice.heuristic(nextX, startX, startY) + Dice.heuristic(nextX, goalX, goalY);
    entry[3] = direction;
    frontier.addElement(entry);
  }

  /**
   * Comparison is strict, so on equal cost the earliest-added node is chosen. Returns null for an
   * empty list.
   */
  private static int [] pickLowestCost(Vector nodes) {
    if (nodes.size() == 0) {
      return null;
    }
    int[] best = (int[]) nodes.elementAt(0);
    int[] candidate = null;
    for (int i = 1; i < nodes.size(); ++i) {
      candidate = (int[]) nodes.elementAt(i);
      if (candidate[2] < best[2]) {
        best = candidate;
      }
    }
    return best;
  }

  /**
   * Walks back from the goal by following each node's code to its parent in visited, and records
   * Sprite.opposite of each code. The list is then reversed, so the first byte is the step taken
   * from the start. Example: start (0,0), then (1,0), goal (1,1): codes 3 and then 1 are followed,
   * and the result is {opposite(1), opposite(3)}.
   */
  private byte [] buildPath(Vector visited, int [] current, int startX, int startY) {
    if (current == null || (current[0] == startX && current[1] == startY)) {
      return null;
    }
    int[] prev = null;
    int[] step = stepInDirection(current[0], current[1], current[3]);
    Vector steps = new Vector();
    steps.addElement(new Integer(Sprite.opposite(current[3])));
    while (step[0] != startX || step[1] != startY) {
      // Returns null if a parent tile cannot be found in visited.
      if ((prev = findNode(step[0], step[1], visited)) == null) {
        return null;
      }
      step = stepInDirection(prev[0], prev[1], prev[3]);
      steps.addElement(new Integer(Sprite.opposite(prev[3])));
    }
    byte[] path = new byte[steps.size()];
    for (int i = 0; i < path.length; ++i) {
      path[i] = ((Integer) steps.elementAt(path.length - 1 - i)).byteValue();
    }
    return path;
  }

  /**
   * Linear scan; returns the first node at the tile, or null.
   */
  private static int []
  findNode(int tileX, int tileY, Vector list) {
    int[] entry = null;
    for (int i = 0; i < list.size(); ++i) {
      entry = (int[]) list.elementAt(i);
      if (entry[0] == tileX && entry[1] == tileY) {
        return entry;
      }
    }
    return null;
  }

  /**
   * Undoes the offset that findPath gives each code, so applied to a node's code it yields the
   * tile that node was expanded from. Any code other than 0 to 3 gives null.
   */
  public static int [] stepInDirection(int tileX, int tileY, int direction) {
    switch (direction) {
      case 0:
        return new int[] { tileX + 1, tileY };
      case 1:
        return new int[] { tileX - 1, tileY };
      case 2:
        return new int[] { tileX, tileY + 1, };
      case 3:
        return new int[] { tileX, tileY - 1, };
      default:
        return null;
    }
  }
  
  /**
   * After this, paint dereferences null arrays, so loadResources must run again before the map is
   * drawn.
   */
  public final void unloadImages() {
    tileImages = null;
    scrollBuffer = null;
  }

  /**
   * Pairs with loadObjectAnimations, which reloads each object's animation set after the set and
   * animator have been cleared here.
   */
  public final void releaseObjectAnimations() {
    if (objects == null) {
      return;
    }
    Sprite obj = null;
    for (int i = 0; i < objects.length; ++i) {
      obj = objects[i];
      obj.animationSet = null;
      obj.animator = null;
    }
  }
  
  public final void loadObjectAnimations() {
    Monster obj = null;
    if (objects == null) {
      return;
    }
    for (int i = 0; i < objects.length; ++i) {
      obj = objects[i];
      obj.loadAnimationSet(null);
    }
  }
  
  /**
   * Restarts each object on its current animation, passing -1 as the second argument.
   */
  public final void restartAnimations() {
    Monster obj = null;
    if (objects == null) {
      return;
    }
    for (int i = 0; i < objects.length; ++i) {
      obj = objects[i];
      obj.setAnimation(obj.currentAnimation, -1);
    }
  }
  
  /**
   * Dead objects are switched to animation 0. Living ones have their current direction applied
   * again so their animation matches it.
   */
  public final void refreshAnimations() {
    Monster obj = null;
    if (objects == null) {
      return;
    }
    for (int i = 0; i < objects.length; ++i) {
      obj = objects[i];
      if (obj.dead) {
        obj.setAnimation(0, -1);
      }
      else {
        obj.setDirection(obj.getDirection(), false, true);
      }
    }
  }

  /**
   * Reads the format written by saveObjectState: an unsigned count byte, then for each object an
   * unsigned id byte followed by the bytes Monster.readState consumes. A null array is ignored.
   */
  public final void loadObjectState(byte [] data) {
    if (data == null) {
      return;
    }
    ByteArrayInputStream bis = new ByteArrayInputStream(data);
    DataInputStream dis = new DataInputStream(bis);
    try {
      short count = Dice.unsigned(dis.readByte());
      if (count < 0) {
        return;
      }
      Monster mon = null;
      for (int i = 0; i < count; ++i) {
        // Ids are read unsigned, as the count is, so ids up to 255 are found again.
        int monsterId = Dice.unsigned(dis.readByte());
        mon = getObjectById((short) monsterId);
        if (mon != null) {
          mon.readState(dis);
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      Dice.closeQuietly(bis);
      Dice.closeQuietly(dis);
    }
  }

  /**
   * Writes a count byte, then for each object its spriteId byte followed by the raw bytes of
   * toBytes, with no length prefix. Reading it back therefore depends on readState consuming
   * exactly those bytes.
   */
  public final byte [] saveObjectState() {
    Monster mon = null;
    int count = 0;
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(bos);
    try {
      count = objects == null ? 0 : objects.length;
      // writeByte keeps only the low 8 bits, so 300 objects would be recorded as 44; ids above 255
      // are cut the same way.
      dos.writeByte(count);
      if (count > 0) {
		for (int i = 0; i < objects.length; ++i) {
          mon = objects[i];
          dos.writeByte(mon.spriteId);
          dos.write(mon.toBytes());
        }
      }
      return bos.toByteArray();
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    } finally {
      Dice.closeQuietly(bos);
      Dice.closeQuietly(dos);
    }
  } // saveObjectState

  public final String      getTitle() {
    return null;
  }

  /**
   * The checks on dx and dy allow the tile itself and its eight neighbours, including diagonals.
   * The first match in array order is returned; for example, a query at (5,5) matches an object at
   * (6,6).
   */
  public final Monster     findNearbyObject(int tileX, int tileY) {
    if (objects == null) {
      return null;
    }
    int dx = 0;
    int dy = 0;
    for (int i = 0; i < objects.length; ++i) {
      dx = Math.abs(objects[i].getTileX() - tileX);
      dy = Math.abs(objects[i].getTileY() - tileY);
      if (dx < 2 && dy < 2 && dx + dy <= 2) {
        return objects[i];
      }
    }
    return null;
  }

  /**
   * Unlike getScriptAt, this uses this map's own mapId and makes no check on AI mode or active
   * state.
   */
  public final ScriptCommand
  getScriptFor(Monster obj) {
    if (obj == null) {
      return null;
    }
    ScriptCommand script = GameData.loadScript(
        mapId, obj.spriteId);
    return script;
  }

  /**
   * Returns the animation set of the first object with this spriteName that has one loaded;
   * objects whose set is null are skipped.
   */
  public final AnimSet findAnimationByName(String name) {
    if (name == null || objects == null) {
      return null;
    }
    for (int i = 0; i < objects.length; ++i) {
      if (objects[i] == null || !objects[i].spriteName.equals(name) ||
          objects[i].animationSet == null) {
        continue;
      }
      return objects[i].animationSet;
    }
    return null;
  }

  public final void 		unload() {
  }
  public final void 		reset() {
  }

  /**
   * The sprite's box is centred on posX and ends at posY, so its feet are at the position. The box
   * is tested against the screen-sized rectangle at the camera.
   */
  public final boolean isOnScreen(Sprite sprite) {
    if (sprite == null) {
      return false;
    }
		int px = sprite.getPosX();
		int py = sprite.getPosY();
    return (Dice.isInside(px - sprite.width / 2, py - sprite.height,
              sprite.width, sprite.height,
              cameraX, cameraY, GameCanvas.screenWidth, GameCanvas.screenHeight));
  }

  /**
   * Draws each visible sprite in row tileY: either aligned to that row, or with posY + 16 strictly
   * inside the row's pixel span. Example: posY 40 and tileY 3 give 56, which lies between 48 and
   * 64, so the sprite is drawn. Positions use GameData.tileMap's camera.
   */
  private static void
  drawActorRow(Graphics g, int tileY, Sprite [] owners, int minIndex, int maxIndex) {
    if (owners == null) {
      return;
    }
    int sx = 0;
    int sy = 0;
    int index = 0;
    for (index = maxIndex - 1; index >= 0; --index) {
      if (index >= owners.length) {
        return;
      }
      if (owners[index] == null) {
        continue;
      }
      if (!owners[index].isVisible()) {
        continue;
      }
      if ((owners[index].getPosY() % 16 == 0 && owners[index].getTileY() == tileY)
          || (owners[index].getPosY() + 16 > (tileY << 4)
          && owners[index].getPosY() + 16 < ((tileY + 1) << 4))
         ) {
        sx = owners[index].getPosX() - GameData.tileMap.cameraX + 8;
        sy = owners[index].getPosY() - GameData.tileMap.cameraY + 16;
        owners[index].paint(g, sx, sy);
      }
    }
  } // drawActorRow

}
