/*
 * Floating combat number that lasts seven paints. The constructor turns the value into digit
 * indexes and picks a drawing kind. Each paint call draws that kind centred on the origin plus the
 * caller's offset, lifts it while it is young, and counts down. Kinds 0–3 and 6–7 cut digits from
 * shared sprite sheets, and kinds 4 and 5 cut pieces of the miss sheet.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class DamageEffect {
    private short originX, originY;
    private byte framesLeft = 7;
    private byte kind;
    private byte[] digits;
    private static Image damageImage, critDamageImage, missImage;

    public DamageEffect(short value, short x, short y, byte effect) {
        this.originX = x;
        this.originY = y;
        this.kind = effect;
        // A zero value leaves digits null, so the digit kinds draw nothing. Positive values become
        // kind 6 unless kind 7 was asked for, and negative values keep the given kind.
        if (value != 0) {
            digits = Draw.toDigits(Math.abs(value));
            if (value > 0 && this.kind != 7) {
                this.kind = 6;
            }
        }
        // The three sheets are static, so only the first instance loads them.
        if (damageImage == null) {
            damageImage = ImageStore.loadDrawing("/image/damage1.png");
            critDamageImage = ImageStore.loadDrawing("/image/damage2.png");
            missImage = ImageStore.loadDrawing("/image/damage_miss.png");
        }
    }

    public final boolean paint(short topX, short topY, Graphics graphics) {
        int cx = originX + topX;
        int cy = originY + topY;
        switch (kind) {
            case 0:
            case 1:
            case 2:
            case 3: {
                if (digits == null) {
                    break;
                }
                Image img;
                int fw;
                int fh;
                // This holds while framesLeft is 7 or 6, so kinds 2 and 3 use the two-row sheet
                // for the first two paints.
                if (framesLeft >= 6 && (kind == 2 || kind == 3)) { // second digit sheet for the first frames
                    img = critDamageImage;
                    fh = img.getHeight() >> 1;
                    fw = img.getWidth() / 10;
                } else {
                    img = damageImage;
                    // The normal sheet holds four rows of ten digits: kinds 0 and 2 use row 0,
                    // kinds 1 and 3 row 1, kind 6 row 2 and kind 7 row 3.
                    fh = img.getHeight() >> 2;
                    fw = img.getWidth() / 10;
                }
                // Centres the run of digits, e.g. three digits 10 pixels wide start 15 pixels left
                // of cx.
                int drawX = cx - ((fw * digits.length) >> 1); // center digits
                for (int i = 0; i < digits.length; i++) {
                    Draw.drawRegion(drawX, cy, img, digits[i] * fw,
                            (kind == 0 || kind == 2) ? 0 : fh, fw, fh, graphics);
                    drawX += fw;
                }
                break;
            }
            case 4:
            case 5: {
                // The miss sheet is five equal columns; kind 4 takes columns 2 to 4 and kind 5
                // takes columns 0 and 1.
                int mw = missImage.getWidth() / 5;
                if (kind == 4) {
                    Draw.drawRegion(cx - ((mw * 3) >> 1), cy, missImage,
                            mw << 1, 0, mw * 3, missImage.getHeight(), graphics);
                } else {
                    Draw.drawRegion(cx - mw, cy, missImage, 0, 0,
                            mw << 1, missImage.getHeight(), graphics);
                }
                break;
            }
            case 6:
            case 7: {
                if (digits == null) {
                    break;
                }
                Image img = damageImage;
                int fw = img.getWidth() / 10;
                int fh = img.getHeight() >> 2;
                int drawX = cx - ((fw * digits.length) >> 1);
                for (int i = 0; i < digits.length; i++) {
                    if (kind == 6) {
                        Draw.drawRegion(drawX, cy, img, digits[i] * fw, fh << 1, fw, fh, graphics);
                    } else {
                        if (i == 0) {
                            // Kind 7 shifts the digits one cell right and draws the star just left
                            // of the first digit.
                            drawX += fw;
                            Draw.drawRegion(drawX - 2 - Layout.spriteRects[2][2], cy, ImageStore.littleStar,
                                    Layout.spriteRects[2][0], Layout.spriteRects[2][1],
                                    Layout.spriteRects[2][2], Layout.spriteRects[2][3], graphics);
                        }
                        Draw.drawRegion(drawX, cy, img, digits[i] * fw, fh * 3, fw, fh, graphics);
                    }
                    drawX += fw;
                }
                break;
            }
        }
        if (framesLeft > 3) {
            // This happens on the paints with framesLeft 7, 6, 5 and 4, lifting the text 20 pixels
            // in total.
            originY -= 5; // rise during the first frames
        }
        // The comparison runs before the decrement, so the seventh call is the first to return
        // true.
        return framesLeft-- <= 1;
    }
}
