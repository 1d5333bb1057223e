package com.jalrevio.movienow.bean;

/**
 * A saved player position for one play URL, kept as JSON in player_pos.txt. The empty
 * constructor is for fastjson.
 */
public class PlayerPosHis {

    private String playUrl;
    private int pos;

    public PlayerPosHis() {

    }

    public PlayerPosHis(String playUrl, int pos) {
        this.playUrl = playUrl;
        this.pos = pos;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }
}
