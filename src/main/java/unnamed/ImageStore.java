package unnamed;

import cn.jalbevik.spacetime.control.GameScreen;
import javax.microedition.lcdui.Image;

/**
 * Holds shared UI images as static fields. loadAll() must run before getFace() or any field is
 * read, and cachedImages must be allocated by other code before the cached loaders are used.
 */
public final class ImageStore {
    public static Image menuBlank, selectBlank, messageBlank, itemBlank, titleBlank, selectItem, menuSelect, menuWord2, littleStar;
    public static Image[] spareImages;
    public static Image spareImage1, spareImage2, spareImage3, spareImage4, spareImage5;

    public static Image mapPoint, no01, no02, no05, no06, redItem, moneyIcon, deleteTaskIcon, loadingIcon, messageBlank4;
    public static short[][] tileData = null;
    public static Image[] faceImages = null;
    // arrow.png / arrow2.png (left and right halves), loaded by RoleScreen.
    public static Image arrowIcon, arrowIcon2;
    // messageblank2.png, the dialog background; MessageBox and NumberInputDialog load it.
    public static Image messageBlank2;
    // Skill-icon sheets ([3] shared, [job]) and SkillPanel's empty-slot icon and focus sprite,
    // loaded by BattleController.
    public static Image[] faces;
    public static Image emptyIcon, focusSprite;

    // Indices 1 and 2 are always loaded from resources; other slots are created once from the given data.
    public static void loadCachedImage(int imageIndex, byte[] imageData) {
        // Slots 1 and 2 are reloaded from resources on every call, even when already set, and
        // imageData is ignored for them.
        if (imageIndex == 1) {
            ImageStore.cachedImages[1] = loadDrawing("/image/1.png");
        } else if (imageIndex == 2) {
            ImageStore.cachedImages[2] = loadDrawing("/image/2.png");
        } else if (ImageStore.cachedImages[imageIndex] == null) {
            // createImage returns null on failure, so a failed slot stays null and is tried again
            // on the next call.
            ImageStore.cachedImages[imageIndex] = createImage(imageData);
        }
    }

    public static void loadCachedImagePath(int i, String path) {
        if (cachedImages[i] == null) {
            cachedImages[i] = ImageStore.loadDrawing(path);
        }
    }

    public static void loadAll() {
        messageBlank = loadDrawing("/image/messageblank.png");
        selectBlank = loadDrawing("/image/selectblank-1.png");
        menuBlank = loadDrawing("/image/menublank.png");

        selectItem = loadDrawing("/image/itemselect.png");
        no01 = loadDrawing("/image/no01.png");
        itemBlank = loadDrawing("/image/itemblank.png");
        moneyIcon = loadDrawing("/image/money.png");
        redItem = loadDrawing("/image/reditem.png");
        no05 = loadDrawing("/image/no05.png");
        no06 = loadDrawing("/image/no06.png");
        menuSelect = loadDrawing("/image/menu-select.png");
        menuWord2 = loadDrawing("/image/menu-word2.png");
        titleBlank = loadDrawing("/image/tittleblank.png");
        no02 = loadDrawing("/image/no02.png");
        deleteTaskIcon = loadDrawing("/image/deleteTask.png");
        mapPoint = loadDrawing("/image/mappoint2.png");
        littleStar = loadDrawing("/image/littlestar.png");
        loadingIcon = loadDrawing("/image/loading_s.png");
        messageBlank4 = loadDrawing("/image/messageblank4.png");
        faceImages = new Image[14]; // if the count of face changed need to alter this.
        // Resource names are 1-based: slot 0 holds face-1, slot 13 holds face-14.
        for (int i = 0; i < faceImages.length; i++) {
            faceImages[i] = ImageStore.loadDrawing("/image/face/face-" + (i + 1) + ".png");
        }
    }

    public static Image getFace(int i) {
        // Out-of-range indices return null, so callers must handle a missing face.
        if (i >= 0 && i < faceImages.length)
            return faceImages[i];
        else
            return null;
    }

    public static Image[] cachedImages = null;

    // Images are stored as ".d" resources next to the requested ".png" name.
    public static Image loadDrawing(String path) {
        Image tempImage = null;
        String tempPath = path.toLowerCase();
        // The path must contain ".png" after lowercasing, or indexOf gives -1 and substring throws
        // outside the try. Example: "/image/Face/face-3.PNG" becomes "/image/face/face-3.d".
        tempPath = tempPath.substring(0, tempPath.indexOf(".png"));
        tempPath = tempPath + ".d";
        try {
            byte[] tempData = GameScreen.resourceStore.read(tempPath);
            tempImage = Image.createImage(tempData, 0, tempData.length);
        } catch (Exception ex) {
            System.out.println("\n\n\n\n\n\n\n\n\n\n \u0423\u0441\u0442\u043d\u044b\u0439 \u043f\u0435\u0440\u0435\u0432\u043e\u0434 \u0447\u0435\u0440\u0442\u0435\u0436\u0435\u0439 \u043e\u0448\u0438\u0431\u043a\u0430:" + tempPath);
            ex.printStackTrace();
            // Any read or decode failure falls back to the item 0 image, except for that image
            // itself, which would recurse without end.
            if (!path.equals("/image/item/0.png"))
                tempImage = ImageStore.loadDrawing("/image/item/0.png");
        }
        return tempImage;
    }

    public static Image createImage(byte[] imageData) {
        Image localImage = null;
        try {
            // Null data throws inside the try, so this method returns null instead of throwing.
            localImage = Image.createImage(imageData, 0, imageData.length);
        } catch (Exception ex) {
            System.out.println("---\u0423\u0441\u0442\u043d\u044b\u0439 \u043f\u0435\u0440\u0435\u0432\u043e\u0434 \u0447\u0435\u0440\u0442\u0435\u0436\u0435\u0439 \u043e\u0448\u0438\u0431\u043a\u0435---");
            ex.printStackTrace();
        }
        return localImage;
    }

}
