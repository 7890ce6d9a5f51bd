/*
 * A sprite that floats a small icon centered above an entity. init reads the icon's sheet
 * rectangle from iconProperties and binds the owner, and each update repositions the icon and
 * queues it in SpriteList.
 */
package com.galsaria.snakecore.ui;

import com.galsaria.snakecore.ai.EntitySprite;
import com.galsaria.utils.Sprite;
import com.galsaria.utils.SpriteList;

public class uiicon extends Sprite {


    public static final int iconBattery = 0;



    /**
     * Each row holds x, y, width and height in sprite set 0; iconIdx picks a row, so iconBattery
     * is the only valid index.
     */
    public static final int [] [] iconProperties= {

            {561, 160, 9,12}, // recharge battery

    };

    public int iconIdx;
    public boolean unused;

    public int countDown;
    public int ownerUID;
    public EntitySprite ownerEntity;

    public final void init(int iconType, int ownerX, int ownerY, EntitySprite entity) {

        iconIdx = iconType;
        spriteSet = 0;
        xOffset = iconProperties[iconIdx][0];
        yOffset = iconProperties[iconIdx][1];
        w = iconProperties[iconIdx][2];
        h = iconProperties[iconIdx][3];
        renderPass = 3;
        depth = 16;


        ownerEntity = entity;
        ownerUID = entity.UID;
        // With countDown at 1 the icon is marked unused on its first update, which still positions
        // it and queues it.
        countDown = 1;
        unused = false;
    }


    public final void update() {

        countDown--;
        if (countDown <= 0)
            unused = true;

        // follow the owner, centered above it
        x = ownerEntity.x + (ownerEntity.w>>1) - (w>>1);
        y = ownerEntity.y-h;

        SpriteList.addSprite(this);
    }

}
