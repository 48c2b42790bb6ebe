package unnamed;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.soldevia.game.flare.MapCollision;

public final class MinimapOverlay extends BaseStage{
	
	final int size = GameConfig.minimapSize;
	final int half = size / 2;
	final int offsetX = GameConfig.minimapRight - size;
	final int offsetY = GameConfig.minimapY;
	/**
	 * For example, with size 128, half is 64 and maxX is offsetX + 61.
	 */
	final int maxX = offsetX + half - 3;
	final int maxY = offsetY + half - 3;
	
	TextureRegion icon;
	Texture texture;
	IntPoint mapSize= new IntPoint();
	
	public MinimapOverlay () {
		Pixmap pm = new Pixmap(7, 7, Pixmap.Format.RGBA4444);
		pm.setColor(Color.GREEN);
		// Filled triangle pointing left: the tip is at (0,3) and the base runs along x 6 from y 1
		// to y 5.
		pm.fillTriangle(0, 3, 6, 1, 6, 5);
		icon = new TextureRegion(new Texture(pm));
		pm.dispose();
	}
	
	//creates a texture describing the map
	final void buildTexture (MapCollision map, int x, int y) {
		//save map size
		mapSize.x = x;
		mapSize.y = y;
		
		//get left corner (top in isometric) coordinates
		IntPoint topCorner= new IntPoint();
		// Scanning starts at (-m/2, m/2), where m is the larger map side. For example, a 100x80
		// map starts at (-50, 50). Points outside the map are skipped by the bounds check.
		topCorner.x = -Math.max(mapSize.x, mapSize.y) /2;
		topCorner.y = Math.max(mapSize.x, mapSize.y) /2;
		
		//draw obstacle points
		Pixmap pm = new Pixmap(512, 512, Pixmap.Format.RGBA4444);
		boolean shift = false;
		for (int ly=0; ly<512; ++ly) {
			// Each tile covers two horizontal pixels, so lx steps by 2. That gives 256 tiles per
			// row.
			for(int lx=0; lx<512; lx+=2){
				boolean draw = false;
				if (topCorner.x >= 0 && topCorner.y >= 0 && topCorner.x < mapSize.x && topCorner.y < mapSize.y)
					switch(map.tiles[topCorner.x][topCorner.y]){
					case 1: case 5: pm.setColor(0.8f, 0.8f, 0.8f, 0.75f); draw=true; break;
					case 2: case 6: pm.setColor(0.5f, 0.5f, 0.5f, 0.75f); draw=true; break;
					}
				if (draw){
					// Unshifted rows are drawn one pixel further left, so alternate rows
					// interleave into the isometric diamond.
					if (shift) {
						pm.drawPixel(lx, ly);
						pm.drawPixel(lx+1, ly);
					}
					else {
						pm.drawPixel(lx-1, ly);
						pm.drawPixel(lx, ly);
					}
				}
				topCorner.x +=1;//move to right in iso
				topCorner.y -=1;//move to bottom in iso
			}
			//every two rows shift down
			if (shift) {
				shift=false;
				topCorner.x -=  (512 - 256);
				topCorner.y += 257;
			}
			else {
				shift=true;
				topCorner.x -= (512 - 256) - 1;
				topCorner.y += 256;
			}
		}
		// The previous texture is released before it is replaced, so rebuilding does not leak it.
		if (texture != null) texture.dispose();
		texture = new Texture(pm);
		// Around a hero near the map's edge the picture shows its empty far side, not a smear of its edge pixels.
		texture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
		pm.dispose();
	}
	
	@Override
	public void update() {
		if (texture != null) {
			texture.dispose();
			texture = null;
		}
		if (icon != null) icon.getTexture().dispose();
		icon = null;
	}
}
