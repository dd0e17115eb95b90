package unnamed;

public interface TileEventListener {
    void onSpriteHit(Sprite sprite);

    void onSpriteBlocked(Sprite sprite, int row, int col);
}
