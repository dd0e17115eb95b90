package unnamed;

public interface TileEventListener {
    void onSpriteIdle(Sprite sprite);

    void onSpriteBlocked(Sprite sprite, int row, int col);
}
