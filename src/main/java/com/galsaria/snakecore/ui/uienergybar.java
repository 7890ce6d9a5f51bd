/*
 * A short-lived bar above an entity that shows value against maxValue; init places it over the
 * owner, calculateWidth scales the fill, and update counts down, marks it unused at zero and
 * follows the owner.
 */
package com.galsaria.snakecore.ui;

import com.galsaria.snakecore.ai.EntitySprite;

public class uienergybar {
    public int x, y;
    public boolean unused;
    public int countDown;
    public int value;
    public int maxValue;
    public int ownerUID;
    public EntitySprite ownerEntity;

    public final void init(int maxVal, int curVal, int ownerX, int ownerY, EntitySprite entity) {
        maxValue = maxVal;
        value = curVal;
        x = ownerX + (entity.w >> 1) - 9;
        y = ownerY - 4 - 2;
        ownerEntity = entity;
        ownerUID = entity.UID;
        // countDown starts at 1, so the first update already marks the bar unused.
        countDown = 1;
        unused = false;
    }

    /**
     * The fill is w / maxValue * value in float; w=18 with value 5 of 10 gives 9.0.
     */
    public final float calculateWidth(int w) {
        float e = 0;
        e = maxValue;
        e = w / e;
        e *= value;
        return (e);
    }

    public final void update() {
        countDown--;
        if (countDown <= 0) unused = true;

        if ((countDown < 42) && (countDown % 2 == 0)) { // lock on the target/follow target
            if (ownerEntity != null) {
                x = ownerEntity.x + (ownerEntity.w >> 1) - 9;
                y = ownerEntity.y - 4;
            }
        }
    }
}
