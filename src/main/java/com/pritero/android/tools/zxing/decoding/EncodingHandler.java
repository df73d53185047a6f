/*
 * Builds QR code bitmaps with ZXing. Text is encoded into a BitMatrix with UTF-8 and
 * error-correction level H, and each module is then painted into an ARGB pixel array. The richer
 * overload runs createEncodingPic, then addLogoToPic, and then createCardPic and addCardToPic when
 * an image path is given. Each step returns a new bitmap that replaces the previous one. The
 * static canvas, paint, font and matrix fields are reassigned by each drawing step. The static
 * bottom margin set in createCardPic is read afterwards by addCardToPic, so the card must be built
 * before it is attached.
 */
package com.pritero.android.tools.zxing.decoding;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.ui.util.ApplicationUtil;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.android.ui.util.ImgGetUtil;

import java.lang.ref.SoftReference;
import java.util.Hashtable;

/**
 * 
 * 功能：二维码生成<br/>
 * 详细：
 * 
 */
public final class EncodingHandler {
	
	private static final String mTag = "EncodingHandler";
	
    /**
     * Despite its name this holds opaque white, and it fills every module the matrix leaves unset.
     */
    private static final int BLACK = 0xffffffff;
    private static final int titleColor = 0xff000000;
    private static final int fontColor = 0xff333333;
    /**
     * Vertical margin in pixels. createCardPic sets it and addCardToPic reuses it to offset the QR
     * code and the card. It keeps its last value between calls.
     */
    private static float bottom;
    private static Canvas canvas;
    private static Paint paint;
    private static Typeface font;
    private static Matrix matrix;
    private static final int FONT = 0xff000000;
    private static final String familyName = null;
    
    static {
    	canvas = null;
    	paint = null;
    	font = null;
    	matrix = null;
    }
    
    /**
     * 功能：二维码生成<br/>
     * 详细： widthAndHeight，像素块的个数，如2，默认67
     * 
     * @param str
     * @param widthAndHeight
     * @return
     * @throws WriterException
     */
    public static Bitmap createQRCode(String str, int widthAndHeight) throws WriterException {
        // Passes a base size of 67 pixels, so with widthAndHeight 1 the code is encoded at 67 by
        // 67.
        return createQRCode(str, widthAndHeight, 67);
    }
    
    /**
     * 功能：二维码生成<br/>
     * 详细：widthAndHeight，像素块的个数，如2, imagesize，二维码的基础宽高（单位px）<br/>
     * 
     * @param str
     * @param widthAndHeight
     * @param imagesize 
     * @return
     * @throws WriterException
     */
    public static Bitmap createQRCode(String str, int widthAndHeight, int imagesize) throws WriterException {  
        Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();  
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8"); 
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H); 
        // Adds 12 pixels for each step above 1. For widthAndHeight 2 and imagesize 67 this gives
        // 67 + 12 = 79, so a 79 by 79 matrix is requested.
        int imgSize = imagesize + (widthAndHeight - 1) * 12;
        // This local BitMatrix shadows the static Matrix field, which is left untouched here.
        BitMatrix matrix = new MultiFormatWriter().encode(str,BarcodeFormat.QR_CODE, imgSize, imgSize, hints);
        int width = matrix.getWidth();  
        int height = matrix.getHeight();  
        // Pixels are stored row by row, so module (x, y) lands at index y * width + x.
        int[] pixels = new int[width * height];  
        for (int y = 0; y < height; y++) {  
            for (int x = 0; x < width; x++) {  
                if (matrix.get(x, y)) {  
                    pixels[y * width + x] = FONT;  
                }  else {
                	pixels[y * width + x] = BLACK;
                }
            }  
        } 
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);  
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);  
        return bitmap;  
    }
    
    /**
     * 功能：二维码生成<br/>
     * 详细：
     * 
     * @param res
     * @param str
     * @param widthAndHeight
     * @param title
     * @param service
     * @param imgpath
     * @return
     * @throws WriterException
     */
    public static Bitmap createQRCode(Resources res, String str, int widthAndHeight, String title, String service, String imgpath) throws WriterException {
    	String picpath = null;
    	Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();  
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8"); 
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H); 
        // The hints table built above sets the charset and error correction level for this encode.
        BitMatrix matrix = new MultiFormatWriter().encode(str,BarcodeFormat.QR_CODE, widthAndHeight, widthAndHeight, hints);
        // Here widthAndHeight is the pixel size of the square code, not a step count as in the
        // other overloads. A centered logo is then added, and a card strip underneath is added
        // only when imgpath is non-empty.
        Bitmap bitmap = createEncodingPic(matrix, picpath, FONT, BLACK);
        bitmap = addLogoToPic(res, bitmap, widthAndHeight);
        if(!CommonUtil.strIsNull(imgpath)) {
        	Bitmap cardBitmap = createCardPic(res, title, service, imgpath, widthAndHeight);
        	bitmap = addCardToPic(bitmap, cardBitmap);
        }
        return bitmap;
    }

    private static Bitmap addCardToPic(Bitmap bitmap, Bitmap cardBitmap) {
    	Bitmap newBitmap = null;
    	// If IsBitMap rejects the QR bitmap, the card itself is kept as the candidate result.
    	if(!ImgGetUtil.IsBitMap(bitmap)) {
    		newBitmap = cardBitmap;
    	}
    	if(ImgGetUtil.IsBitMap(cardBitmap)) {
    		int erW = bitmap.getWidth();
    		int erH = bitmap.getHeight();
    		int cardW = cardBitmap.getWidth();
    		int cardH = cardBitmap.getHeight();
    		int newW = cardW;
    		// The height stacks the top margin, the QR code and the card. With a 300 pixel code, a
    		// 100 pixel card and bottom 20, the result is 300 by 420.
    		int newH = (int) (erH + cardH + bottom);
    		newBitmap = Bitmap.createBitmap(newW, newH, Bitmap.Config.ARGB_8888);
    		canvas = new Canvas(newBitmap);
    		// The QR code is centered horizontally below a margin of bottom, and the card is drawn
    		// directly under it.
    		canvas.drawBitmap(bitmap, (cardW - erW) / 2, bottom, null);
    		canvas.drawBitmap(cardBitmap, 0, bottom + erH, null);
    		canvas.save(Canvas.ALL_SAVE_FLAG);
    		canvas.restore();
    		//释放Bitmap
    		ImgGetUtil.delBitMap(bitmap);
    		ImgGetUtil.delBitMap(cardBitmap);
    	}
    	return newBitmap;
	}

	private static Bitmap createCardPic(Resources res, String title, String service, String imgpath, int widthAndHeight) {
		if(CommonUtil.isNull(title)) {
			title = "";
		}
		if(CommonUtil.isNull(service)) {
			service = "";
		}
		Bitmap bitmap = null;
		ApplicationUtil.getManageData();
		// Looks up imgpath in the loader's in-memory cache of soft references. A cleared reference
		// or a recycled bitmap falls back to the merchantpic drawable.
		SoftReference<Bitmap> bitmapsoft = ManageData.mAsynImageLoader.getMemroyItem(imgpath);  
		if (bitmapsoft != null && bitmapsoft.get() != null) {//如果内存缓存区存在这个图片的引用就返回此图片  
			bitmap = (Bitmap) bitmapsoft.get(); 
        }
		if(bitmap == null || bitmap.isRecycled()) {
			bitmap = BitmapFactory.decodeResource(res, R.drawable.merchantpic);
		}
		int logoW = bitmap.getWidth();
		int logoH = bitmap.getHeight();
		int w = widthAndHeight;
		// For w 300 the card is 300 by 100 and the logo box is 75 by 60. Subtracting 10 from each
		// box side leaves padding around the logo.
		int h = w / 3;
		int framH = w / 5;
		int framW = w / 4;
		float newLogoH = framH-10;
		float scale = newLogoH / logoH;
		float newLogoW = logoW * scale;
		// The logo is first scaled to fit the box height, and a logo that then overflows the width
		// is refit by width. For example, a 200 by 50 logo gets scale 1 and width 200 from the
		// height fit. That is above 65, so the scale becomes 0.325 and the height 16.25.
		if(newLogoW > framW -10) {
			newLogoW = framW -10;
			scale = newLogoW / logoW;
			newLogoH = logoH * scale;
		}
		//处理缩放Logo图片问题 
		matrix = new Matrix();  
		matrix.postScale(scale, scale);  
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, logoW, logoH, matrix, true);
		//画logo边框

		Bitmap framBit = Bitmap.createBitmap(framW, framH, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(framBit);
		canvas.drawColor(0xffffffff);
		
		paint = new Paint();
		paint.setColor(0xffe0e0e0);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3.0F);
		paint.setAntiAlias(true);
		// These four strokes outline the box edges in light gray, 3 pixels wide.
		canvas.drawLine(0.0F, 0.0F, 0.0F, framH, paint);
		canvas.drawLine(0.0F, 0.0F, framW, 0.0F, paint);
		canvas.drawLine(framW, 0.0F, framW, framH, paint);
		canvas.drawLine(0.0F, framH, framW, framH, paint);
		//合并logo和边框
		canvas.drawBitmap(bitmap, (framW - newLogoW) / 2, (framH - newLogoH) / 2, null);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		
		Bitmap newBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(newBitmap);
		canvas.drawColor(0xffffffff);
		// With h 100 and framH 60 this is (100 - 60) / 2 = 20. The division is done on integers
		// before widening to float, and the box sits 20 pixels from the top and left edges.
		bottom = (h - framH) / 2;
		canvas.drawBitmap(framBit, bottom, bottom, null);
		
		paint = new Paint();  
		font = Typeface.create(familyName, Typeface.BOLD_ITALIC);
		paint.setColor(titleColor);  
		paint.setTypeface(font);  
		paint.setTextSize(22); 
		// Text starts at x = h - framH + framW, which is 115 for w 300, just right of the box. The
		// title baseline is at 40 and the service baseline at bottom + framH - 20 = 60.
		canvas.drawText(title, h - framH + framW, h - framH, paint);

		font = Typeface.create(familyName, Typeface.BOLD_ITALIC);
		paint.setColor(fontColor);  
		paint.setTypeface(font);  
		paint.setTextSize(19); 
		canvas.drawText(service, h - framH + framW, bottom + framH -20, paint);
		
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		//释放Bitmap
		ImgGetUtil.delBitMap(bitmap);
		ImgGetUtil.delBitMap(framBit);
		return newBitmap;
	}
    
    /**
     * 功能：添加logo<br/>
     * 详细：
     * 
     * @param res
     * @param picBit
     * @param widthAndHeight
     * @return
     */
    private static Bitmap addLogoToPic(Resources res, Bitmap picBit, int widthAndHeight) {
    	Bitmap logoBit = BitmapFactory.decodeResource(res, R.drawable.logo_2vm);
    	// Without the logo resource, a warning is logged and the QR bitmap is returned unchanged.
    	if(logoBit == null) {
    		CommonUtil.systemOutLog(CommonUtil.LogType.e, mTag, "警告：无logo图片 ");
    	}else {
    		int logoWidth = logoBit.getWidth();
    		int logoHeight = logoBit.getHeight();
    		// Integer division sizes the logo at one seventh of the code per side, for example 300
    		// / 7 = 42 pixels. The code was encoded at level H, which keeps the most redundancy
    		// for the modules the logo covers.
    		float newLogoW = widthAndHeight/7;
    		float newLogoH = widthAndHeight/7;
    		float scaleWidth = newLogoW / logoWidth;  
            float scaleHeight = newLogoH / logoHeight;  
              
            //取得想要缩放的matrix参数  
            matrix = new Matrix();  
            matrix.postScale(scaleWidth,scaleHeight);  
            logoBit = Bitmap.createBitmap(logoBit,0,0,logoWidth,logoHeight,matrix,true);
            Bitmap newBitmap = Bitmap.createBitmap(widthAndHeight, widthAndHeight, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(newBitmap);
            canvas.drawBitmap(picBit, 0, 0, null);
            // Centers the logo, for example at (300 - 42) / 2 = 129 on both axes.
            canvas.drawBitmap(logoBit, (widthAndHeight - newLogoW)/2, (widthAndHeight - newLogoH)/2, null);
            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();
        	//释放Bitmap
            ImgGetUtil.delBitMap(picBit);
            ImgGetUtil.delBitMap(logoBit);
            picBit = newBitmap;
    	}
		return picBit;
	}

	/**
     * 功能：生成基础二维码，宽高相等<br/>
     * 详细：
     * 
     * @param matrix
     * @param picpath
     * @param fontColor
     * @param bgColor
     * @return
     */
    private static Bitmap createEncodingPic(BitMatrix matrix, String picpath, int fontColor, int bgColor) {
    	int width = matrix.getWidth();  
        int height = matrix.getHeight();  
        int[] pixels = new int[width * height];  
        for (int y = 0; y < height; y++) {  
            for (int x = 0; x < width; x++) {  
                if (matrix.get(x, y)) {  
                    pixels[y * width + x] = FONT;  
                }else if(y + 3 > height) {
                	pixels[y * width + x] = 0xffe0e0e0;  
                }else {  
                    pixels[y * width + x] = BLACK;  
                }  
              
            }  
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);  
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);  
        return bitmap;
	}
}
