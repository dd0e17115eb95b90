package unnamed;

import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap2 extends Sprite {
    private Image tileset;
    public int tileWidth;
    public int tileHeight;
    private int viewWidth;
    private int viewHeight;
    private int mapTileCols;
    private int mapTileRows;
    private int bufferWidth;
    private int bufferHeight;
    private int visibleTileCols;
    private int visibleTileRows;
    private short[][][] layerTiles;
    private Vector layerObjects = new Vector();
    private int[][] layerOffsets;
    public boolean needsRedraw;
    private boolean loaded;
    private int lastCol;
    private int lastRow;
    private Hashtable layerMap;
    private int loadedLayerCount;
    private long[][] tileLastTime;
    private short[][] tileInterval;
    private short[][] tileFrame;
    private byte[][][] frameCursor;
    private short[] tileDelay;
    private byte[][][] tileBlocking;
    public String mapName;
    public TileMap currentLayer;

    public final int getLayerCount() {
        return this.layerTiles.length;
    }

    public final short[][] getLayerTiles(int index) {
        return this.layerTiles[index];
    }

    public final boolean loadTileset() {
        try {
            if (this.tileset == null) {
                this.tileset = Image.createImage("/image/" + this.mapName);
            }
        } catch (Exception e) {
            System.out.println("图像加载异常 Error:MapBuffer-->opMapFile()-->" + this.mapName);
        }
        return true;
    }

    private void loadMap(String name) throws Exception {
        this.layerMap = new Hashtable();
        DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream("/map/" + name));
        int layerCount = stream.readByte();
        this.mapName = stream.readUTF();
        this.tileWidth = stream.readByte();
        this.tileHeight = stream.readByte();
        if (layerCount > 1) {
            this.tileBlocking = new byte[layerCount - 1][0][0];
        }

        for (byte index = 0; index < layerCount; ++index) {
            int offsetX = stream.readInt();
            int offsetY = stream.readInt();
            int cols = stream.readInt();
            int rows = stream.readInt();
            if (index > 0) {
                this.tileBlocking[index - 1] = new byte[cols][rows];
            }

            TileMap layer = new TileMap(cols, rows);
            layer.setOffsetX(offsetX);
            layer.setOffsetY(offsetY);
            int mode = stream.readInt();
            byte frameCount = stream.readByte();
            layer.mode = mode;
            layer.allocateFrames(frameCount);

            for (int frame = 0; frame < frameCount; ++frame) {
                byte length = stream.readByte();
                layer.setFrame(frame, length, stream.readInt(), stream.readInt());

                for (int k = 2; k < length; ++k) {
                    layer.setFrameValue(frame, k, stream.readInt());
                }
            }

            for (int col = 0; col < layer.tiles.length; ++col) {
                for (int row = 0; row < layer.tiles[col].length; ++row) {
                    layer.tiles[col][row] = stream.readShort();
                }
            }

            short eventCount = stream.readShort();

            for (int i = 0; i < eventCount; ++i) {
                Progress event = new Progress();
                stream.readShort();
                event.row = stream.readInt();
                event.col = stream.readInt();
                event.paid = stream.readBoolean();
                event.done = stream.readBoolean();
                layer.events.addElement(event);
            }

            short cellCount = stream.readShort();
            layer.allocateCells(cellCount);

            for (int i = 0; i < cellCount; ++i) {
                int[] cell = new int[4];
                cell[0] = stream.readInt();
                cell[1] = stream.readInt();
                cell[2] = stream.readInt();
                cell[3] = stream.readInt();
                layer.setCell(i, cell);
            }

            this.layerMap.put(new Integer(index), layer);
        }

        stream.close();
        TileMap first = (TileMap)this.layerMap.get(new Integer(0));
        this.setPosition(0, 0);
        this.setCurrentLayer(0);
        this.layerTiles = new short[this.layerMap.size()][0][0];
        this.layerObjects.addElement(first.events);
        this.layerOffsets = new int[this.layerMap.size()][2];
        this.tileLastTime = new long[this.layerMap.size() - 1][0];
        this.tileInterval = new short[this.layerMap.size() - 1][0];
        this.tileFrame = new short[this.layerMap.size() - 1][0];
        this.frameCursor = new byte[this.layerMap.size() - 1][0][0];
        this.tileDelay = new short[this.layerMap.size() - 1];
        this.initBuffer(first.tiles);
        this.layerOffsets[0][0] = first.offsetX;
        this.layerOffsets[0][1] = first.offsetY;

        if (first.cellCount() > 0) {
            int[] cell = first.getCell(0);
            this.clipX = cell[0];
            this.clipY = cell[1];
            this.clipW = cell[2];
            this.clipH = cell[3];
        }

        ++this.loadedLayerCount;
        this.loaded = true;
    }

    public TileMap2(String mapFile, int viewWidth, int viewHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;

        try {
            this.loadMap(mapFile);
        } catch (Exception e) {
            System.out.println("数据解析错误 Error: LayerBufferControl-->LayerBufferControl()-->" + mapFile + "--->" + e);
        }
    }

    public final void loadLayer(int index) {
        if (index >= this.layerMap.size()) {
            return;
        }

        TileMap layer = (TileMap)this.layerMap.get(new Integer(index));
        this.layerTiles[index] = layer.tiles;
        this.layerObjects.addElement(layer.events);
        this.layerOffsets[index][0] = layer.offsetX;
        this.layerOffsets[index][1] = layer.offsetY;
        int frameCount = layer.frameCount();
        if (frameCount != 0) {
            this.tileLastTime[index - 1] = new long[frameCount];
            this.tileInterval[index - 1] = new short[frameCount];
            this.tileFrame[index - 1] = new short[frameCount];
            this.frameCursor[index - 1] = new byte[layer.frameCount()][0];

            for (int i = 0; i < this.frameCursor[index - 1].length; ++i) {
                this.frameCursor[index - 1][i] = new byte[layer.frameLength(index - 1)];

                for (int j = 0; j < this.frameCursor[index - 1][i].length; ++j) {
                    this.frameCursor[index - 1][i][j] = 2;
                }
            }

            this.tileDelay[index - 1] = (short)layer.mode;
        }

        ++this.loadedLayerCount;
    }

    private void initBuffer(short[][] tiles) {
        this.layerTiles[0] = tiles;
        int tileW = this.tileWidth;
        int tileH = this.tileHeight;
        this.visibleTileCols = ceilDiv(this.viewWidth, tileW) + 1;
        this.visibleTileRows = ceilDiv(this.viewHeight, tileH) + 1;
        this.bufferWidth = this.visibleTileCols * tileW;
        this.bufferHeight = this.visibleTileRows * tileH;
        if (tiles.length * tileW <= this.viewWidth) {
            this.bufferWidth = tiles.length * tileW;
        }

        if (tiles[0].length * tileH <= this.viewHeight) {
            this.bufferHeight = tiles[0].length * tileH;
        }

        this.mapTileCols = ceilDiv(tiles.length * tileW, tileW);
        this.mapTileRows = ceilDiv(tiles[0].length * tileH, tileH);
        this.needsRedraw = true;
        this.lastCol = this.posX / tileW;
        this.lastRow = this.posY / tileH;
        this.image = Image.createImage(this.bufferWidth, this.bufferHeight);
        this.graphics = this.image.getGraphics();
    }

    public final boolean moveX(int deltaX) {
        this.posX += deltaX;
        if (deltaX < 0) {
            if (this.posX < -(this.layerTiles[0].length * this.tileWidth - this.bufferWidth + this.tileWidth)) {
                return false;
            }
        } else if (-this.posX < 0) {
            return false;
        }

        return true;
    }

    public final boolean moveY(int deltaY) {
        this.posY += deltaY;
        if (deltaY < 0) {
            if (this.posY < -(this.layerTiles[0][0].length * this.tileHeight - this.bufferHeight + this.tileHeight)) {
                this.posY -= deltaY;
                return false;
            }
        } else if (-this.posY < 0) {
            this.posY -= deltaY;
            return false;
        }

        return true;
    }

    public final boolean canScrollX(int deltaX) {
        this.posX += deltaX;
        if (deltaX < 0) {
            if (this.posX < -(this.layerTiles[0].length * this.tileWidth - this.bufferWidth + this.tileWidth)) {
                this.posX -= deltaX;
                return false;
            }
        } else if (-this.posX < 0) {
            this.posX -= deltaX;
            return false;
        }

        this.posX -= deltaX;
        return true;
    }

    public final boolean canScrollY(int deltaY) {
        this.posY += deltaY;
        if (deltaY < 0) {
            if (this.posY < -(this.layerTiles[0][0].length * this.tileHeight - this.bufferHeight + this.tileHeight)) {
                this.posY -= deltaY;
                return false;
            }
        } else if (-this.posY < 0) {
            this.posY -= deltaY;
            return false;
        }

        this.posY -= deltaY;
        return true;
    }

    private void clampScroll() {
        if (this.posX < -(this.layerTiles[0].length * this.tileWidth - this.bufferWidth + this.tileWidth)) {
            this.posX = -(this.layerTiles[0].length * this.tileWidth - this.bufferWidth + this.tileWidth);
        }

        if (-this.posX < 0) {
            this.posX = 0;
        }

        if (this.posY < -(this.layerTiles[0][0].length * this.tileHeight - this.bufferHeight + this.tileHeight)) {
            this.posY = -(this.layerTiles[0][0].length * this.tileHeight - this.bufferHeight + this.tileHeight);
        }

        if (-this.posY < 0) {
            this.posY = 0;
        }

    }

    private static int ceilDiv(int p, int q) {
        return p >= 1 && q >= 1 ? p / q + (p % q == 0 ? 0 : 1) : 0;
    }

    public final void paint(Graphics graphics) {
        if (this.loaded) {
            this.clampScroll();
        }

        int col = -this.posX / this.tileWidth;
        int row = -this.posY / this.tileHeight;
        int startCol = col;
        int startRow = row;
        int endCol = col + this.visibleTileCols - 1;
        int endRow = row + this.visibleTileRows - 1;
        if (this.needsRedraw) {
            this.needsRedraw = false;
            this.redrawRegion(this.graphics, startCol, startRow, endCol, endRow);
            this.lastCol = col;
            this.lastRow = row;
        }

        int from;
        int to;
        if (col != this.lastCol) {
            if (col > this.lastCol) {
                from = this.lastCol + this.visibleTileCols;
                to = col + this.visibleTileCols - 1;
            } else {
                from = col;
                to = this.lastCol - 1;
            }

            this.redrawRegion(this.graphics, from, startRow, to, endRow);
            this.lastCol = col;
        }

        if (row != this.lastRow) {
            if (row > this.lastRow) {
                from = this.lastRow + this.visibleTileRows;
                to = row + this.visibleTileRows - 1;
            } else {
                from = row;
                to = this.lastRow - 1;
            }

            this.redrawRegion(this.graphics, startCol, from, endCol, to);
            this.lastRow = row;
        }

        // the buffer wraps around, so the view may need up to four pieces
        int srcX = -this.posX % this.bufferWidth;
        int wrapX = (-this.posX + this.viewWidth) % this.bufferWidth;
        int srcY = -this.posY % this.bufferHeight;
        int wrapY = (-this.posY + this.viewHeight) % this.bufferHeight;
        if (wrapX > srcX) {
            if (wrapY > srcY) {
                this.drawBufferRegion(graphics, srcX, srcY, 0, 0);
            } else {
                this.drawBufferRegion(graphics, srcX, srcY, 0, 0);
                this.drawBufferRegion(graphics, srcX, 0, 0, this.viewHeight - wrapY);
            }
        } else if (wrapY > srcY) {
            this.drawBufferRegion(graphics, srcX, srcY, 0, 0);
            this.drawBufferRegion(graphics, 0, srcY, this.viewWidth - wrapX, 0);
        } else {
            this.drawBufferRegion(graphics, srcX, srcY, 0, 0);
            this.drawBufferRegion(graphics, 0, srcY, this.viewWidth - wrapX, 0);
            this.drawBufferRegion(graphics, srcX, 0, 0, this.viewHeight - wrapY);
            this.drawBufferRegion(graphics, 0, 0, this.viewWidth - wrapX, this.viewHeight - wrapY);
        }

    }

    private void drawBufferRegion(Graphics graphics, int srcX, int srcY, int dstX, int dstY) {
        graphics.drawImage(this.image, dstX - srcX, dstY - srcY, Graphics.TOP | Graphics.LEFT);
    }

    private void redrawRegion(Graphics graphics, int startCol, int startRow, int endCol, int endRow) {
        if (endCol > this.mapTileCols - 1) {
            endCol = this.mapTileCols - 1;
        }

        if (endRow > this.mapTileRows - 1) {
            endRow = this.mapTileRows - 1;
        }

        int bufX = startCol * this.tileWidth % this.bufferWidth;

        for (int col = startCol; col <= endCol; ++col) {
            int bufY = startRow * this.tileHeight % this.bufferHeight;

            for (int row = startRow; row <= endRow; ++row) {
                drawTile(graphics, 0, bufX, bufY, col, row);
                bufY += this.tileHeight;
                if (bufY >= this.bufferHeight) {
                    bufY -= this.bufferHeight;
                }
            }

            bufX += this.tileWidth;
            if (bufX >= this.bufferWidth) {
                bufX -= this.bufferWidth;
            }
        }

    }

    public final void drawObjects(Graphics graphics) {
        for (int layer = 1; layer < this.layerTiles.length && layer < this.loadedLayerCount; ++layer) {
            int startCol = (-this.posX - this.layerOffsets[layer][0]) / this.tileWidth > 0 ? (-this.posX - this.layerOffsets[layer][0]) / this.tileWidth : 0;
            int colSpan = startCol + this.visibleTileCols - 1;
            int endCol = colSpan + (-this.posX - this.layerOffsets[layer][0]) / this.tileWidth > this.layerTiles[layer].length ? this.layerTiles[layer].length : colSpan + (-this.posX - this.layerOffsets[layer][0]) / this.tileWidth;

            for (int col = startCol; col < endCol; ++col) {
                int startRow = (-this.posY - this.layerOffsets[layer][1]) / this.tileHeight > 0 ? (-this.posY - this.layerOffsets[layer][1]) / this.tileHeight : 0;
                int rowSpan = startRow + this.visibleTileRows - 1;
                int endRow = rowSpan + (-this.posY - this.layerOffsets[layer][1]) / this.tileHeight > this.layerTiles[layer][col].length ? this.layerTiles[layer][col].length : rowSpan + (-this.posY - this.layerOffsets[layer][1]) / this.tileHeight;

                for (int row = startRow; row < endRow; ++row) {
                    drawTile(graphics, layer, col * this.tileWidth - -this.posX + this.layerOffsets[layer][0], row * this.tileHeight - -this.posY + this.layerOffsets[layer][1], col, row);
                }
            }
        }
    }

    private void drawTile(Graphics graphics, int layer, int scrX, int scrY, int col, int row) {
        if (this.tileset != null && this.layerTiles != null) {
            short tile = 0;

            try {
                tile = this.layerTiles[layer][col][row];
                if (tile == -1) {
                    return;
                }

                if (layer > 0 && this.tileBlocking[layer - 1][col][row] == 1) {
                    return;
                }

                // ids below -1 refer to animated tiles
                if (tile < -1) {
                    short anim = (short)(Math.abs(tile) - 2);
                    if (System.currentTimeMillis() - this.tileLastTime[layer - 1][anim] > this.tileInterval[layer - 1][anim] + this.tileDelay[layer - 1]) {
                        this.tileLastTime[layer - 1][anim] = System.currentTimeMillis();
                        this.advanceFrame(layer, col, row, tile, anim);
                    }

                    tile = this.tileFrame[layer - 1][anim];
                }

                short offset = (short)(tile * this.tileWidth);
                short srcX = (short)(offset % this.tileset.getWidth());
                short srcY = (short)(offset / this.tileset.getWidth() * this.tileHeight);
                Vector events = (Vector)this.layerObjects.elementAt(layer);
                byte eventCount = (byte)events.size();

                for (int i = 0; i < eventCount; ++i) {
                    Progress event = (Progress)events.elementAt(i);
                    if (event.row == row && event.col == col) {
                        if (event.done) {
                            if (event.paid && this.children != null) {
                                int size = this.children.size();

                                for (int j = 0; j < size; ++j) {
                                    Sprite sprite = (Sprite)this.children.elementAt(j);

                                    for (int frame = 0; frame < sprite.getBoxCount(); ++frame) {
                                        overlapsTile(layer, sprite, frame, col, row);
                                    }
                                }
                            }

                            graphics.drawRegion(this.tileset, srcX, srcY, this.tileWidth, this.tileHeight, 0, scrX, scrY, 0);
                        }

                        return;
                    }
                }

                if (this.children != null) {
                    int size = this.children.size();

                    for (int i = 0; i < size; ++i) {
                        Sprite sprite = (Sprite)this.children.elementAt(i);

                        for (int frame = 0; frame < sprite.getBoxCount(); ++frame) {
                            if (!overlapsTile(layer, sprite, frame, col, row)) {
                                this.scene.onSpriteBlocked(sprite, row, col);
                            }
                        }
                    }
                }

                graphics.drawRegion(this.tileset, srcX, srcY, this.tileWidth, this.tileHeight, 0, scrX, scrY, 0);
                return;
            } catch (Exception e) {
                System.out.println("图像绘制异常 Error: LayerBufferControl-->drawTile-->" + e + "--->" + tile);
            }
        }
    }

    private boolean overlapsTile(int layer, Sprite sprite, int frameIdx, int col, int row) {
        if (!this.visible) {
            return false;
        } else {
            if (sprite.frameIndex != frameIdx) {
                sprite.frameIndex = frameIdx;
                int[] region = sprite.getFrameRegion(sprite.frameIndex);
                sprite.setBounds(region);
            }

            int left = col * this.tileWidth + this.layerOffsets[layer][0] + this.posX;
            int top = row * this.tileHeight + this.layerOffsets[layer][1] + this.posY;
            int right = left + this.tileWidth;
            int bottom = top + this.tileHeight;
            int spriteLeft = sprite.clipX + sprite.posX;
            int spriteTop = sprite.clipY + sprite.posY;
            int spriteRight = spriteLeft + sprite.clipW;
            int spriteBottom = spriteTop + sprite.clipH;
            return Sprite.overlaps(left, top, right, bottom, spriteLeft, spriteTop, spriteRight, spriteBottom);
        }
    }

    private void advanceFrame(int layerIdx, int col, int row, int tileId, int subIdx) {
        TileMap layer = (TileMap)this.layerMap.get(new Integer(layerIdx));
        if (layer.tiles[col][row] != tileId) {
            return;
        }

        this.tileInterval[layerIdx - 1][subIdx] = layer.getFrameInterval(subIdx);
        if (this.frameCursor[layerIdx - 1][subIdx][0] < this.frameCursor[layerIdx - 1][subIdx].length) {
            this.tileFrame[layerIdx - 1][subIdx] = layer.getFrameValue(subIdx, this.frameCursor[layerIdx - 1][subIdx][0]);
            ++this.frameCursor[layerIdx - 1][subIdx][0];
        } else {
            this.tileFrame[layerIdx - 1][subIdx] = layer.getFirstTile(subIdx);
            this.frameCursor[layerIdx - 1][subIdx][0] = 2;
        }
    }

    private void setCurrentLayer(int index) {
        this.currentLayer = (TileMap)this.layerMap.get(new Integer(index));
    }

    public final byte getBoxCount() {
        return (byte)this.currentLayer.cellCount();
    }

    public final int[] getFrameRegion(int index) {
        return this.currentLayer.getCell(index);
    }
}
