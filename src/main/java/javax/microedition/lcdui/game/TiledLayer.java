package javax.microedition.lcdui.game;

import com.ibm.ive.midp.FastVector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This class implements a layer composed of cells that are filled by tiles
 * from a tile set.  (A TiledLayer might be used to create a scrolling
 * background in a side-scrolling platform game or the terrain background in
 * a god\u2019s-eye-view role-playing game.)  Each of the tiles in the tile
 * set is indexed by a positive integer starting with 1.  The special index
 * 0 is reserved for "empty" cells, i.e. cells that are not filled with
 * any tile.
 */

public class TiledLayer extends Layer {
        
    /**
     * Indexed [row][col]. A value of 0 is an empty cell, 1..fStaticCount is a static tile, and a
     * negative value is an animated tile resolved through fAnimatedSet.
     */
    private int[][] fGrid;
    private int fColumns;
    private int fRows;
    
    private Image fImage;      // original non-chopped tile set image
    private int fTileWidth;
    private int fTileHeight;
    /**
     * Number of tiles in the tile set, which is also the highest static index a cell may hold.
     */
    private int fStaticCount;
    
    /**
     * The most recently issued animated index, or 0 when none exist. Cell values are checked
     * against the range fLastAnimated..fStaticCount.
     */
    private int fLastAnimated;
    private FastVector fAnimatedSet;

    /**
     * Slot 0 is never filled, so a static index can be used directly. This stays null while the
     * tile set image is mutable.
     */
    private Image[] fImageCache;    // array of chopped tile images
    
    /**
     * Constructs a new TiledLayer with the specified grid size and using the
     * given image as a source for tiles.
     * @param columns - the number of cell columns in the grid (>0)
     * @param rows - the number of cell rows in the grid (>0)
     * @param image - the Image object that contains the tile set
     * @param tileWidth - the width in pixels of a tile (>0)
     * @param tileHeight - the height in pixels of a tile (>0)
     */
    public TiledLayer(int columns, int rows, Image image, int tileWidth,
        int tileHeight) {             
        if (rows < 1 || columns < 1) {
            throw new IllegalArgumentException();
        }            
        // createFrom takes rows and columns as arguments because fRows and fColumns are only
        // assigned afterwards.
        createFrom(image, tileWidth, tileHeight, rows, columns, true);
        fColumns = columns;
        fRows = rows;
    }

    /**
     * Creates an animated tile which will henceforth be associated with the
     * given staticTileIndex.  To show the animation, use setCell() to place
     * the new animated tile in the layer.  To change the animation, use 
     * setAnimatedTile().  Returns an animatedTileIndex.
     * @param staticTileIndex - an index identifying a tile in the tile set
     * (0<=staticTileIndex<=number of tiles)
     * @return animatedTileIndex - the newly created animated tile is
     * assigned this index (<0) to be used for subsequent operations on the
     * animated tile such as setCell, setAnimatedTile, and getAnimatedTile
     * calls
     * @throws IndexOutOfBoundsException
     */
    public int createAnimatedTile(int staticTileIndex) {
        synchronized (fLock) {
            if (staticTileIndex < 0 || staticTileIndex > fStaticCount) {
                throw new IndexOutOfBoundsException();
            }
            // The first animated tile gets -1, the next -2, and so on. Index -k is stored at
            // element k-1 of fAnimatedSet.
            fLastAnimated--;
            fAnimatedSet.addElement(new Integer(staticTileIndex));
            return fLastAnimated;
        }
    }
    
    /**
     * Fills a rectangular region of cells.
     * @param col - the column of the first cell to fill (col>=0)
     * @param row - the row of the first cell to fill (row>=0)
     * @param numCols - the number of columns to fill (>=0)
     * @param numRows - the number of rows to fill (>=0)
     * @param tileIndex - the tile index of the tile to use as a filler
     * (animatedTileIndex<=tileIndex<=number of tiles)
     * @throws IndexOutOfBoundsException
     */
    public void fillCells(int col, int row, int numCols, int numRows,
        int tileIndex) {
        // Negative counts are rejected before the lock is taken. Zero counts are allowed and fill
        // nothing.
        if (numCols < 0 || numRows < 0) {
            throw new IllegalArgumentException();
        }
        synchronized (fLock) {
            // The below-zero test catches int overflow. For example, row 1 with numRows
            // Integer.MAX_VALUE wraps negative and would otherwise pass the upper bound test.
            if (row < 0 || row + numRows > fRows || row + numRows < 0) {
                throw new IndexOutOfBoundsException();
            }
            if (col < 0 || col + numCols > fColumns || col + numCols < 0) {
                throw new IndexOutOfBoundsException();
            }
            
            if (tileIndex < fLastAnimated || tileIndex > fStaticCount) {
                throw new IndexOutOfBoundsException();
            }
            for (int j = row; j - row < numRows; j++) {
                for (int i = col; i - col < numCols; i++) {
                    fGrid[j][i] = tileIndex;
                }
            }       
        }
    }
    
    /**
     * Gets the index associated with this animated tile.
     * @param animatedTileIndex - references a particular animated tile
     * (<0)
     * @return staticTileIndex - the index of the static tile currently
     * associated with this animated tile (0<=staticTileIndex<=number of tiles)
     * @throws IndexOutOfBoundsException
     */
    public int getAnimatedTile(int animatedTileIndex) {
        synchronized (fLock) {
            if (animatedTileIndex < fLastAnimated || animatedTileIndex > 0) {
                throw new IndexOutOfBoundsException();
            }
            // Maps -1 to element 0 and -2 to element 1.
            Integer entry = (Integer) fAnimatedSet.elementAt((animatedTileIndex + 1) * -1);
            return entry.intValue();
        }
    }
       
    /**
     * Gets the contents of the specified cell.
     * @param col - the column of the cell whose contents are requested
     * (col>=0)
     * @param row - the row of the cell to be queried (row>=0)
     * @return cellIndex - the index of the tile currently in the cell
     * @throws IndexOutOfBoundsException
     */
    public int getCell(int col, int row) {
        synchronized (fLock) {
            if (row < 0 || row >= fRows) {
                throw new IndexOutOfBoundsException();
            }
            if (col < 0 || col >= fColumns) {
                throw new IndexOutOfBoundsException();
            }
            return fGrid[row][col];
        }
    }
    
    /**
     * Returns the height in pixels of a cell in the TiledLayer grid.
     * @return cellHeight - the height (>0) of the cells in this TiledLayer
     */
    public final int getCellHeight() {
        synchronized (fLock) {
            return fTileHeight;
        }
    }
  
    /**
     * Returns the width in pixels of a cell in the TiledLayer grid.
     * @return cellWidth - the width (>0) of the cells in this TiledLayer
     */
    public final int getCellWidth() {
        synchronized (fLock) {
            return fTileWidth;
        }
    }

    /**
     * Returns the number of columns (horizontal cells) in this TiledLayer.
     * @return columns - the number of columns (horizontal cells) in this
     * TiledLayer
     */
    public final int getColumns() {
        synchronized (fLock) {
            return fColumns;
        }
    }
    
    /**
     * Returns the number of rows (vertical cells) in this TiledLayer.
     * @return rows - the number of rows (vertical cells) in this TiledLayer
     */
    public final int getRows() {
        synchronized (fLock) {
            return fRows;
        }
    }
    
    /**
     * Paints the layer as specified.
     * @param g - the Graphics object to be used for rendering the layer
     * @throws NullPointerException
     */
    public final void paint(Graphics g) {
        if (g == null) {
            throw new NullPointerException();
        }
        synchronized(fLock) {
            int cols = fImage.getWidth() / fTileWidth;
            for (int j = 0; j < fRows; j++) {
                for (int i = 0; i < fColumns; i++) {
                    int idx = fGrid[j][i];
                    if (idx < 0) {
                        // getAnimatedTile takes fLock again, which does not block because Java
                        // monitors are reentrant. An animated tile mapped to 0 draws nothing.
                        idx = getAnimatedTile(idx);
                    }
                    if (idx != 0) { 
                        int x = i * fTileWidth + getX();
                        int y = j * fTileHeight + getY();
                        // The cache exists only for immutable images. Otherwise each tile is cut
                        // from fImage at paint time, so later drawing into that image shows up.
                        if (fImageCache != null) {
                            g.drawImage(fImageCache[idx], x, y, 0);
                        } else {
                            // Tiles are numbered row by row from 1. With 4 tiles per image row,
                            // index 6 gives tile column 1 and tile row 1.
                            int xoff = ((idx-1) % cols) * fTileWidth;
                            int yoff = ((idx-1) / cols) * fTileHeight;
                            g.drawRegion(fImage, xoff, yoff, fTileWidth, fTileHeight,
                                Sprite.TRANS_NONE, x, y, 0); 
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Associates a static tile with an animated tile.  Any cells filled with
     * animated tiles will then refer to this newly associated static tile.
     * @param animatedTileIndex - the animated tile to be modified
     * (<0)
     * @param staticTileIndex - the index of the static tile to be
     * associated with this animated tile (0<=staticTileIndex<=number of
     * tiles)
     * @throws IndexOutOfBoundsException
     */
    public void setAnimatedTile(int animatedTileIndex, int staticTileIndex) {
        synchronized (fLock) {
            if (animatedTileIndex < fLastAnimated || animatedTileIndex > 0) {
                throw new IndexOutOfBoundsException();
            }
            if (staticTileIndex < 0 || staticTileIndex > fStaticCount) {
                throw new IndexOutOfBoundsException();
            }
            fAnimatedSet.setElementAt(new Integer(staticTileIndex),
                (animatedTileIndex + 1) * -1);
        }
    }
   
    /**
     * Fills the specified cell with the given tile.
     * @param col - the column of the cell to be filled (col>=0)
     * @param row - the row of the cell to be filled (row>=0)
     * @param tileIndex - a static or animated tile index (can be 0) 
     * (animatedTileIndex<=tileIndex<=number of tiles)
     * @throws IndexOutOfBoundsException
     */
    public void setCell(int col, int row, int tileIndex) {
        synchronized(fLock) {
            if (row < 0 || row >= fRows) {
                throw new IndexOutOfBoundsException();
            }
            if (col < 0 || col >= fColumns) {
                throw new IndexOutOfBoundsException();
            }
            if (tileIndex < fLastAnimated || tileIndex > fStaticCount) {
                throw new IndexOutOfBoundsException();
            }        
            fGrid[row][col] = tileIndex;
        }
    }
    
    /**
     * Sets a new static tile set for this TiledLayer.
     * @param image - an image that contains a collection of tiles for filling
     * the grid
     * @param tileWidth - width (>0) in pixels of a single tile
     * @param tileHeight - height (>0) in pixels of a single tile
     */
    public void setStaticTileSet(Image image, int tileWidth,
        int tileHeight) {
        synchronized (fLock) {
            // Keeps the current grid size. Cells and animated tiles survive unless the new set has
            // fewer tiles, in which case createFrom resets them.
            createFrom(image, tileWidth, tileHeight, fRows, fColumns, false);
        }
    }
    
    private void initGrid(int rows, int cols) {
        // This discards all animated tiles, so indices handed out earlier are no longer accepted.
        fLastAnimated = 0;
        fAnimatedSet = new FastVector();
        fGrid = new int[rows][cols];
    }
    
    private void createFrom(Image image, int tileWidth, int tileHeight,
        int rows, int cols, boolean isNew) {
        if (image == null) {
            throw new NullPointerException();
        }
        int imgWidth = image.getWidth();
        int imgHeight = image.getHeight();

        // Every check runs before any field changes, so a rejected call leaves the layer as it
        // was.
        if (tileWidth < 1) {
            throw new IllegalArgumentException();
        }
        if (tileHeight < 1) {
            throw new IllegalArgumentException();
        }
        // The image must hold a whole number of tiles in each direction.
        if (imgWidth % tileWidth != 0) {
            throw new IllegalArgumentException();
        }
        if (imgHeight % tileHeight != 0) {
            throw new IllegalArgumentException();
        }
        synchronized(fLock) {
            fImage = image;
            // Cleared first so that a mutable replacement image is never painted from the previous
            // set's chopped tiles.
            fImageCache = null; 
            fTileWidth = tileWidth;
            fTileHeight = tileHeight;
            setWidth(tileWidth * cols);
            setHeight(tileHeight * rows);
            // Read before it is overwritten, because the comparison below needs the old count. In
            // the constructor it is still 0.
            int oldStaticCount = fStaticCount;
            // For example, a 64x32 image with 16x16 tiles gives 4 * 2 = 8 tiles.
            fStaticCount = imgWidth / tileWidth * (imgHeight / tileHeight);
            
            // A smaller set could leave cells pointing past the last tile, so the grid is rebuilt.
            // A set of the same size or larger keeps the cells.
            if (isNew || fStaticCount < oldStaticCount) {
                initGrid(rows, cols);
            }
            // An immutable image cannot change, so copying its tiles once is enough.
            if (!fImage.isMutable()) {
                createImageCache();
            }
        }
    }
   
    private void createImageCache() {
        // Chop up the tiles into an array of images
        fImageCache = new Image[fStaticCount + 1];
        // Fills slots 1..fStaticCount in the same row-major order that paint uses for its
        // drawRegion offsets.
        int cols = fImage.getWidth() / fTileWidth;
        int rows = fImage.getHeight() / fTileHeight;
        int idx = 1;
        int xoff = 0;
        int yoff = 0;
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                fImageCache[idx++] = Image.createImage(fImage, xoff, yoff, fTileWidth, fTileHeight,
                    Sprite.TRANS_NONE);
                xoff += fTileWidth;
            }
            xoff = 0;
            yoff += fTileHeight;
        }
    }
    
    /**
     * Copies the pixels of the region at x, y of size w by h, in layer coordinates, tile by tile
     * into rgbData.
     */
    void getRGB(int[] rgbData, int x, int y, int w, int h) {
        synchronized(fLock) {
            // With 16-pixel tiles, x 10 and w 30 give startI 0, endI 2 and xoff 10.
            int startI = x / fTileWidth;
            int endI = ((x + w - 1) / fTileWidth);
            int startJ = y / fTileHeight;
            int endJ = ((y + h - 1) / fTileHeight);
                
            int firstX = startI * fTileWidth;
            int firstY = startJ * fTileHeight;
            
            int xoff = x - firstX;
            int yoff = y - firstY;

            int cols = fImage.getWidth() / fTileWidth;

            int curOffset = 0;
            for (int j = startJ; j <= endJ; j++) {
                for (int i = startI; i <= endI; i++) {
                    int idx = fGrid[j][i];
                    if (idx < 0) {
                        // Reentrant on fLock, the same as in paint.
                        idx = getAnimatedTile(idx);
                    }
                    if (idx != 0) {
                        int sx, cx;
                        int sy, cy;
                        
                        sx = ((idx-1) % cols) * fTileWidth;
                        sy = ((idx-1) / cols) * fTileHeight;
                        cx = fTileWidth;
                        cy = fTileHeight;
                        
                        // Continuing that example, the first tile gives cx 6 starting at sx+10,
                        // the middle tile gives 16, and the last gives 16 - (48 - 40) = 8, for a
                        // total of w = 30.
                        if (i == startI) {
                            cx = fTileWidth - xoff;
                            sx += xoff;
                        }
                        // When startI equals endI both adjustments apply. For example, x 10 and w
                        // 4 give 6, then 6 - 2 = 4.
                        if (i == endI) {
                            cx -= ((endI + 1) * fTileWidth) - (x + w);
                        }
                        if (j == startJ) {
                            cy = fTileHeight - yoff;
                            sy += yoff;
                        }
                        if (j == endJ) {
                            cy -= ((endJ + 1) * fTileHeight) - (y + h);
                        }
                        fImage.getRGB(rgbData, curOffset, w, sx, sy, cx, cy);
                        curOffset += cx;
                    } else {
                        curOffset += Math.min(x + w, (i + 1) * fTileWidth) - Math.max(x, i * fTileWidth);
                    }
                }
                curOffset += (Math.min(y + h, (j + 1) * fTileHeight) - Math.max(y, j * fTileHeight) - 1) * w;
            }
        }       
    }
}
