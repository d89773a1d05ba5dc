/*
 * Draws a rotating ring menu of labelled items around the screen centre, with an optional message
 * box and hint panel. Each slot holds its own ring as parallel arrays of labels, current and
 * target radii, and current and target angles; slot and index pick the ring and the selected item.
 * state chooses the painter: 1 still ring, 2 easing toward targets, 3 animated box over the ring,
 * 4 hint panel. moveNext and movePrevious only retarget and set state 2; paintRotating steps the
 * ring each paint call and returns to state 1 once everything arrives. A slot must be filled by
 * setSlotLabels before paint or navigation reads it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class WheelMenu {
    /**
     * Returns false without changes when slotIndex is outside the slots made by the constructor;
     * otherwise replaces the slot's ring and resets every item to radius 80 at evenly spaced
     * angles.
     */
    public final boolean setSlotLabels(int slotIndex, String[] slotLabels) {
        if (slotIndex < 0) return false;
        if (slotIndex >= labels.length) return false;
        labels[slotIndex] = slotLabels;
        radii[slotIndex] = new int[slotLabels.length];
        targetRadii[slotIndex] = new int[slotLabels.length];
        angles[slotIndex] = new int[slotLabels.length];
        targetAngles[slotIndex] = new int[slotLabels.length];
        for (int i = 0; i < slotLabels.length; i++) {
            radii[slotIndex][i] = 80;
            targetRadii[slotIndex][i] = 80;
            // Spacing uses integer division, so the last gap takes the remainder: with 7 labels
            // the step is 51 and angles are 270, 321, 12, 63, 114, 165, 216, leaving 54 back to
            // 270. With 4 labels they are 270, 0, 90, 180.
            angles[slotIndex][i] = (270 + i * (360 / slotLabels.length)) % 360;
            targetAngles[slotIndex][i] = (270 + i * (360 / slotLabels.length)) % 360;
        }
        return true;
    }

    /**
     * Lays out the current slot so item newIndex takes the 270 position and the rest follow in
     * order; with 4 items and index 1, items 1, 2, 3, 0 get 270, 0, 90, 180. Targets are set
     * equal, so nothing rotates.
     */
    public final void setIndex(int newIndex) {
        index = newIndex;

        for (int i = 0; i < labels[slot].length; i++) {
            angles[slot][(i + index) % labels[slot].length] = (270 + i * (360 / labels[slot].length)) % 360;
            targetAngles[slot][(i + index) % labels[slot].length] = (270 + i * (360 / labels[slot].length)) % 360;
        }
    }

    /**
     * Sets every item of a slot to the same current and target radius; different values make
     * paintRotating ease the ring in or out while state is 2, for example from 0 out to 80 in
     * steps of at least 2.
     */
    public final void setRadii(int slotIndex, int radius, int targetRadius) {
        for (int i = 0; i < labels[slotIndex].length; i++) {
            radii[slotIndex][i] = radius;
            targetRadii[slotIndex][i] = targetRadius;
        }
    }

    /**
     * Current and target geometry are set alike, so the box appears at full size at once instead
     * of growing; scroll returns to 0 for the new message.
     */
    public final void setBox(String boxTitle, String boxMessage, int x, int y, int width, int height) {
        scroll = 0;
        title = boxTitle;
        message = boxMessage;
        boxX = x;
        boxY = y;
        boxWidth = width;
        boxHeight = height;
        targetBoxX = x;
        targetBoxY = y;
        targetBoxWidth = width;
        targetBoxHeight = height;
    }

    public final void setLabel(int slotIndex, int labelIndex, String label) {
        labels[slotIndex][labelIndex] = label;
    }

    public final String currentLabel() {
        return labels[slot][index];
    }

    /**
     * Searches only the current slot and returns the first equal label, or -1 when none matches.
     */
    public final int indexOfLabel(String label) {
        for (int i = 0; i < labels[slot].length; i++) {
            if (labels[slot][i].equals(label)) return i;
        }
        return -1;
    }

    /**
     * Each burst starts at an item's current on-screen position, computed as in paintItems but
     * without the upward shift paintItems adds.
     */
    public final void spawnParticles(int slotIndex, int count) {
        for (int i = 0; i < labels[slotIndex].length; i++) {
            long offsetX = radii[slotIndex][i] * FixedMath.cos(angles[slotIndex][i]);
            long offsetY = radii[slotIndex][i] * FixedMath.sin(angles[slotIndex][i]);
            ParticlePool.spawn(
                    GameCanvas.screenWidth / 2 + FixedMath.toInt(offsetX),
                    GameCanvas.screenHeight / 2 - FixedMath.toInt(offsetY),
                    30, 150, 5, 10, 6, 1, 1850, count, 3, true
            );
        }
    }

    /**
     * Direction depends on GameCanvas.defaultTurnDirection; in one mode next means the previous
     * index and the wheel turns the other way. Only targets change here, paintRotating moves the
     * angles toward them.
     */
    public final void moveNext() {
        state = 2;
        if (GameCanvas.defaultTurnDirection) {
            state = 2;
            // Adding the length before the modulo keeps the index non-negative: with 4 items,
            // index 0 goes to 3. Targets grow past 360 without wrapping; paintRotating brings them
            // back into range once the ring settles.
            index = (index + labels[slot].length - 1) % labels[slot].length;
            for (int i = 0; i < labels[slot].length; i++) {
                targetAngles[slot][i] += 360 / labels[slot].length;
            }
        } else {
            index = (index + 1) % labels[slot].length;
            for (int i = 0; i < labels[slot].length; i++) {
                targetAngles[slot][i] -= 360 / labels[slot].length;
            }
        }
    }

    /**
     * Mirror of moveNext with the two GameCanvas.defaultTurnDirection branches swapped, so calling
     * one after the other restores both index and targets.
     */
    public final void movePrevious() {
        state = 2;
        if (GameCanvas.defaultTurnDirection) {
            index = (index + 1) % labels[slot].length;
            for (int i = 0; i < labels[slot].length; i++) {
                targetAngles[slot][i] -= 360 / labels[slot].length;
            }
        } else {
            state = 2;
            index = (index + labels[slot].length - 1) % labels[slot].length;
            for (int i = 0; i < labels[slot].length; i++) {
                targetAngles[slot][i] += 360 / labels[slot].length;
            }
        }
    }

    /**
     * Any state other than 1 to 4 draws nothing, though frameCount still counts the call.
     */
    public final void paint(Graphics g) {
        switch (state) {
            case 1:
                paintItems(g);
                break;
            case 2:
                paintRotating(g);
                break;
            case 3:
                paintBox(g);
                break;
            case 4:
                paintHint(g);
                break;
        }
        frameCount++;
    }

    /**
     * Each item sits at the screen centre plus radius times FixedMath.cos and sin of its angle,
     * converted by FixedMath.toInt, with y subtracted so a larger offset lands higher.
     * GameCanvas.state picks each item's animation frame, and frame 0 drawn on the same spot marks
     * the selected item.
     */
    private void paintItems(Graphics g) {
        long offsetX;
        long offsetY;
        for (int i = 0; i < labels[slot].length; i++) {
            offsetX = radii[slot][i] * FixedMath.cos(angles[slot][i]);
            // The constant added before conversion lifts the whole ring by the same amount on
            // screen.
            offsetY = radii[slot][i] * FixedMath.sin(angles[slot][i]) + 5120L;
            if (GameCanvas.state == 5 || GameCanvas.state == 14) {
                // With moreGamesEnabled, items 5 and 6 use frames 7 and 6 while the others use i +
                // 1.
                if (GameCanvas.moreGamesEnabled) {
                    if (i == 5) {
                        GameRenderer.lqaResources[1].drawFrame(g, 7, System.currentTimeMillis(), GameCanvas.screenWidth / 2 + FixedMath.toInt(offsetX), GameCanvas.screenHeight / 2 - FixedMath.toInt(offsetY), true);
                    } else if (i == 6) {
                        GameRenderer.lqaResources[1].drawFrame(g, 6, System.currentTimeMillis(), GameCanvas.screenWidth / 2 + FixedMath.toInt(offsetX), GameCanvas.screenHeight / 2 - FixedMath.toInt(offsetY), true);
                    } else {
                        GameRenderer.lqaResources[1].drawFrame(g, i + 1, System.currentTimeMillis(), GameCanvas.screenWidth / 2 + FixedMath.toInt(offsetX), GameCanvas.screenHeight / 2 - FixedMath.toInt(offsetY), true);
                    }
                    if (i == index) {
                        GameRenderer.lqaResources[1].drawFrame(g, 0, System.currentTimeMillis(), GameCanvas.screenWidth / 2 + FixedMath.toInt(offsetX), GameCanvas.screenHeight / 2 - FixedMath.toInt(offsetY), true);
                    }
                } else {
                    GameRenderer.lqaResources[1].drawFrame(g, i + 1, System.currentTimeMillis(), GameCanvas.screenWidth / 2 + FixedMath.toInt(offsetX), GameCanvas.screenHeight / 2 - FixedMath.toInt(offsetY), true);
                    if (i == index && GameCanvas.state == 5) {
                        GameRenderer.lqaResources[1].drawFrame(g, 0, System.currentTimeMillis(), GameCanvas.screenWidth / 2 + FixedMath.toInt(offsetX), GameCanvas.screenHeight / 2 - FixedMath.toInt(offsetY), true);
                    }
                }
            } else if (GameCanvas.state != 11 && GameCanvas.state != 12 && GameCanvas.state != 7 && GameCanvas.state != 8) {
                if (GameCanvas.state != 10 && GameCanvas.state != 13) {
                    // Within this branch only state 20 draws item icons; other states reaching
                    // here draw none, though the label, particles and sprite below still appear.
                    if (GameCanvas.state == 20) {
                        int icon;
                        switch (i) {
                            case 0:
                                icon = 1;
                                break;
                            case 1:
                                icon = 10;
                                break;
                            case 2:
                                icon = 4;
                                break;
                            case 3:
                                icon = 8;
                                break;
                            case 4:
                                icon = 9;
                                break;
                            case 5:
                                icon = 6;
                                break;
                            default:
                                icon = 0;
                                break;
                        }
                        GameRenderer.lqaResources[1].drawFrame(g, icon, System.currentTimeMillis(), GameCanvas.screenWidth / 2 + FixedMath.toInt(offsetX), GameCanvas.screenHeight / 2 - FixedMath.toInt(offsetY), true);
                        if (i == index && GameCanvas.state == 20) {
                            GameRenderer.lqaResources[1].drawFrame(g, 0, System.currentTimeMillis(), GameCanvas.screenWidth / 2 + FixedMath.toInt(offsetX), GameCanvas.screenHeight / 2 - FixedMath.toInt(offsetY), true);
                        }
                    }
                } else {
                    // States 10 and 13 map items 2, 3 and 4 to frames 1, 10 and 6, and any other
                    // item i to i + 8.
                    int anim;
                    switch (i) {
                        case 2:
                            anim = 1;
                            break;
                        case 3:
                            anim = 10;
                            break;
                        case 4:
                            anim = 6;
                            break;
                        default:
                            anim = i + 8;
                            break;
                    }
                    GameRenderer.lqaResources[1].drawFrame(g, anim, System.currentTimeMillis(), GameCanvas.screenWidth / 2 + FixedMath.toInt(offsetX), GameCanvas.screenHeight / 2 - FixedMath.toInt(offsetY), true);
                    if (i == index && GameCanvas.state == 10) {
                        GameRenderer.lqaResources[1].drawFrame(g, 0, System.currentTimeMillis(), GameCanvas.screenWidth / 2 + FixedMath.toInt(offsetX), GameCanvas.screenHeight / 2 - FixedMath.toInt(offsetY), true);
                    }
                }
            } else {
                GameRenderer.lqaResources[1].drawFrame(g, i + 1, System.currentTimeMillis(), GameCanvas.screenWidth / 2 + FixedMath.toInt(offsetX), GameCanvas.screenHeight / 2 - FixedMath.toInt(offsetY), true);
                if (i == index && GameCanvas.state == 5) {
                    GameRenderer.lqaResources[1].drawFrame(g, 0, System.currentTimeMillis(), GameCanvas.screenWidth / 2 + FixedMath.toInt(offsetX), GameCanvas.screenHeight / 2 - FixedMath.toInt(offsetY), true);
                }
            }
        }
        // A four-item ring wraps the selected label into a 130 by 40 area starting at x 55; any
        // other count draws it on one centred line just above the middle.
        if (labels[slot].length == 4) {
            GameRenderer.fonts[0].drawWrapped(g, labels[slot][index].toCharArray(), 55, GameCanvas.screenHeight / 2 - 25, 130, 40, Graphics.HCENTER | Graphics.BASELINE);
        } else {
            GameRenderer.fonts[0].drawText(g, labels[slot][index].toCharArray(), GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 - 5, Graphics.HCENTER | Graphics.BASELINE);
        }

        if (GameCanvas.state != 20 && GameCanvas.state != 11 && GameCanvas.state != 12 && GameCanvas.state != 7 && GameCanvas.state != 8) {
            GameRenderer.fonts[0].drawText(g, GameRenderer.texts[5].toCharArray(), 2, 238, Graphics.LEFT | Graphics.BASELINE);
            if (GameCanvas.state == 10) {
                GameRenderer.fonts[0].drawText(g, GameRenderer.texts[6].toCharArray(), 318, 238, Graphics.RIGHT | Graphics.BASELINE);
            }
        }

        ParticlePool.draw(g, GameRenderer.lqaResources[3]);

        // Sprite 0 of GameCanvas.spriteX and spriteY, placed by initDefaults, is drawn in every
        // state except 20.
        if (GameCanvas.state != 20) {
            GameRenderer.drawResourceImage(g, 8, GameCanvas.spriteX[0], GameCanvas.spriteY[0], Graphics.HCENTER | Graphics.TOP);
        }
        g.setColor(0xFFFFFF);
    }

    /**
     * Runs once per paint call while state is 2, moving each item one step toward its targets.
     */
    private void paintRotating(Graphics g) {
        boolean settled = true;
        int speed = 0;
        GameCanvas.animateSprites(2, 4);
        int delta;
        for (int i = 0; i < labels[slot].length; i++) {
            if ((delta = targetAngles[slot][i] - angles[slot][i]) != 0) {
                settled = false;
                // Each step covers a quarter of the remaining distance, at least 2, and snaps when
                // closer than that: a 90 turn moves 22, 17, 12, 9, 7, 5, 4, 3, 2, 2, 2, 2, 2 and
                // then snaps the last 1.
                speed = Math.max(2, Math.abs(delta / 4));
                if (Math.abs(delta) < speed) {
                    angles[slot][i] = targetAngles[slot][i];
                } else if (delta > 0) {
                    angles[slot][i] += speed;
                } else if (delta < 0) {
                    angles[slot][i] -= speed;
                }
            }
            // Radii ease by the same rule with the same minimum step of 2.
            if ((delta = targetRadii[slot][i] - radii[slot][i]) != 0) {
                settled = false;
                speed = delta / 4;
                if (Math.abs(delta) < Math.max(2, Math.abs(speed))) {
                    radii[slot][i] = targetRadii[slot][i];
                } else if (delta > 0) {
                    radii[slot][i] += Math.max(2, Math.abs(speed));
                } else if (delta < 0) {
                    radii[slot][i] -= Math.max(2, Math.abs(speed));
                }
            }
        }
        // Items are drawn after this frame's step, so the ring shows the updated positions.
        paintItems(g);
        // slide a still open box out below the screen
        if (boxY < GameCanvas.screenHeight) {
            settled = false;
            targetBoxY = GameCanvas.screenHeight;
            paintBox(g);
        }

        // Once nothing moves and the box is off screen, angles are rebuilt from index as in
        // setIndex, which removes the extra turns moveNext and movePrevious added to the targets.
        if (settled) {
            state = 1;
            for (int i = 0; i < labels[slot].length; i++) {
                angles[slot][(i + index) % labels[slot].length] = (270 + i * (360 / labels[slot].length)) % 360;
                targetAngles[slot][(i + index) % labels[slot].length] = (270 + i * (360 / labels[slot].length)) % 360;
            }
        }
    }

    /**
     * Width and height ease with a minimum step of 2 and position with a minimum of 4, using the
     * same quarter-distance rule as paintRotating. Only size decides settled, so title and message
     * appear once the size arrives even while the box is still sliding.
     */
    private void paintBox(Graphics g) {
        boolean settled = true;
        int delta = 0;
        int speed = 0;

        if ((delta = targetBoxWidth - boxWidth) != 0) {
            settled = false;
            speed = Math.max(2, Math.abs(delta / 4));
            if (Math.abs(delta) < speed) {
                boxWidth = targetBoxWidth;
            } else if (delta > 0) {
                boxWidth += speed;
            } else if (delta < 0) {
                boxWidth -= speed;
            }
        }

        if ((delta = targetBoxHeight - boxHeight) != 0) {
            settled = false;
            speed = Math.max(2, Math.abs(delta / 4));
            if (Math.abs(delta) < speed) {
                boxHeight = targetBoxHeight;
            } else if (delta > 0) {
                boxHeight += speed;
            } else if (delta < 0) {
                boxHeight -= speed;
            }
        }

        if ((delta = targetBoxX - boxX) != 0) {
            speed = Math.max(4, Math.abs(delta / 4));
            if (Math.abs(delta) < speed) {
                boxX = targetBoxX;
            } else if (delta > 0) {
                boxX += speed;
            } else if (delta < 0) {
                boxX -= speed;
            }
        }

        if ((delta = targetBoxY - boxY) != 0) {
            speed = Math.max(4, Math.abs(delta / 4));
            if (Math.abs(delta) < speed) {
                boxY = targetBoxY;
            } else if (delta > 0) {
                boxY += speed;
            } else if (delta < 0) {
                boxY -= speed;
            }
        }

        // In state 2 paintRotating has already drawn the ring, so items are drawn here only in
        // state 3, behind the box.
        if (state == 3) {
            paintItems(g);
        }

        GameRenderer.drawFrame(g, boxX, boxY, boxWidth, boxHeight);

        if (settled) {
            // The title sits in a black rounded bar one font line plus 4 pixels high, and the
            // message fills the space below it.
            g.setClip(boxX, boxY, boxWidth, boxHeight);
            g.setColor(0);
            g.fillRoundRect(boxX + 6, boxY + 6, boxWidth - 12, GameRenderer.fonts[0].lineHeight + 4, 10, 10);
            GameRenderer.fonts[0].drawText(g, title.toCharArray(), boxX + boxWidth / 2, boxY + 7, Graphics.HCENTER | Graphics.TOP);
            // When the message equals GameRenderer.texts[33], its text area is 4 pixels narrower,
            // width minus 16 instead of 12.
            if (!message.equals(GameRenderer.texts[33])) {
                // drawScrollableText returns the new scroll position, which is kept for the next
                // frame.
                scroll = GameRenderer.fonts[1].drawScrollableText(g, message.toCharArray(), boxX + 6, boxY + 12 + GameRenderer.fonts[0].lineHeight, boxWidth - 12, boxHeight - 20 - GameRenderer.fonts[0].lineHeight, Graphics.HCENTER | Graphics.TOP, scroll, 7, 0xAC6318);
            } else {
                scroll = GameRenderer.fonts[1].drawScrollableText(g, message.toCharArray(), boxX + 6, boxY + 12 + GameRenderer.fonts[0].lineHeight, boxWidth - 16, boxHeight - 20 - GameRenderer.fonts[0].lineHeight, Graphics.HCENTER | Graphics.TOP, scroll, 7, 0xAC6318);
            }
        }

        // The right soft-key text is left out while the box slides away during rotation.
        if (state != 2) {
            GameRenderer.fonts[0].drawText(g, GameRenderer.texts[6].toCharArray(), 318, 238, Graphics.RIGHT | Graphics.BASELINE);
        }
    }

    /**
     * Draws the ring, then a panel over the bottom 70 pixels titled with hint; the frame is drawn
     * 80 high, past the bottom edge, while the clip stops at the edge.
     */
    private void paintHint(Graphics g) {
        paintItems(g);
        GameRenderer.drawFrame(g, 0, GameCanvas.screenHeight - 70, GameCanvas.screenWidth, 80);
        g.setClip(0, GameCanvas.screenHeight - 70, GameCanvas.screenWidth, 70);
        g.setColor(0);
        g.fillRoundRect(6, GameCanvas.screenHeight - 70 + 6, GameCanvas.screenWidth - 12, GameRenderer.fonts[0].lineHeight + 4, 10, 10);
        GameRenderer.fonts[0].drawText(g, hint.toCharArray(), GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 70 + 7, Graphics.HCENTER | Graphics.TOP);

        // State 13 wraps texts[20] and then texts[18] into a 310 by 36 area at fixed y 192; other
        // states draw texts[18] alone on one line.
        if (GameCanvas.state == 13) {
            GameRenderer.fonts[1].drawWrapped(g, (GameRenderer.texts[20] + "\n" + GameRenderer.texts[18]).toCharArray(), 5, 192, 310, 36, Graphics.HCENTER | Graphics.TOP);
        } else {
            GameRenderer.fonts[1].drawText(g, GameRenderer.texts[18].toCharArray(), GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 40 + 7, Graphics.HCENTER | Graphics.TOP);
        }

        // Soft-key texts sit in the bottom corners, 6 pixels in from each side.
        GameRenderer.fonts[0].drawText(g, GameRenderer.texts[2].toCharArray(), 6, GameCanvas.screenHeight - 4, Graphics.LEFT | Graphics.BASELINE);
        GameRenderer.fonts[0].drawText(g, GameRenderer.texts[3].toCharArray(), GameCanvas.screenWidth - 6, GameCanvas.screenHeight - 4, Graphics.RIGHT | Graphics.BASELINE);
    }

    /**
     * Outer arrays get one entry per slot; the rings themselves come from setSlotLabels.
     */
    public WheelMenu(GameCanvas canvas, int slotCount) {
        game = canvas;
        // The box starts fully below the screen with a matching target, so paintRotating's
        // slide-out check stays false until setBox places it on screen.
        targetBoxY = (boxY = GameCanvas.screenHeight);
        labels = new String[slotCount][];
        radii = new int[slotCount][];
        targetRadii = new int[slotCount][];
        angles = new int[slotCount][];
        targetAngles = new int[slotCount][];
        initDefaults();
    }

    /**
     * Static, so each new menu replaces the canvas shared by all instances.
     */
    private static GameCanvas game;
    /**
     * 1 still ring, 2 rotating, 3 box, 4 hint, as dispatched by paint.
     */
    public int state = 1;
    private int frameCount = 0;
    /**
     * Selects the ring that paint and navigation use; index is shared across slots, so it must
     * stay within the new slot's length after switching.
     */
    public int slot = 0;
    private int index = 0;
    private String[][] labels = null;
    private int[][] radii = null;
    private int[][] targetRadii = null;
    private int[][] angles = null;
    private int[][] targetAngles = null;
    private String title = "";
    private String message = "";
    private int boxX = 0, targetBoxX = 0, boxY = 0, targetBoxY = 0, boxWidth = 0, targetBoxWidth = 0, boxHeight = 0, targetBoxHeight = 0;
    public int scroll = 0;
    public String hint = "";

    /**
     * Puts sprite 0 just above the top edge, its image height up, at x 160, with a target 5 pixels
     * below the top.
     */
    public static void initDefaults() {
        GameCanvas.spriteX[0] = 160;
        GameCanvas.spriteY[0] = -GameRenderer.imageHeights[8];
        GameCanvas.spriteTargetX[0] = 160;
        GameCanvas.spriteTargetY[0] = 5;
    }
}
