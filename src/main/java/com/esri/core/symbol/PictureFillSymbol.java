package com.esri.core.symbol;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.webkit.URLUtil;

import com.esri.core.internal.util.GeometryJsonUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;

/**
 * Defines a fill symbol for polygons using an image sourced from a
 * Drawable.
 */
public final class PictureFillSymbol extends FillSymbol {

	/**
	 * This value is used to construct the JSON string.
	 */
    public static final String TYPE = "esriPFS";
    
    /**
     * Serial version UID for this class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Key names shared by the JSON constructor, toJson and writeBitmap.
     */
    private static final String URL_KEY = "url";
    private static final String WIDTH_KEY = "width";
    private static final String HEIGHT_KEY = "height";

    private static final String IMAGE_DATA_KEY = "imageData";
    private static final String CONTENT_TYPE_KEY = "contentType";
    private static final String XOFFSET_KEY = "xoffset";
    private static final String YOFFSET_KEY = "yoffset";

    /**
     * The image of the symbol.
     */
    private Drawable drawable;

    /**
     * The content type.
     */
    private String contentType;

    /**
     * A picture can be identified through a URL.
     */
    private String url;

    /**
     * Offset X in pixels along the X axis (right/horizontal) relative to the
     * symbol's geometric position.
     */
    private float offsetX;

    /**
     * Offset Y in pixels along the Y axis (up/vertical) relative to the
     * symbol's geometric position.
     */
    private float offsetY;
    private float width;
    private float height;

    /**
     * Creates a new pixels symbol with the specified image.
     * 
     * @param drawable
     *            the icon the symbol defines.
     */
    public PictureFillSymbol(Drawable drawable) {
        this.drawable = drawable;
        // Opaque white replaces FillSymbol's transparent default for symbols built from a
        // Drawable; the JSON constructor keeps the color read from JSON.
        this.color = Color.argb(255, 255, 255, 255);
    }

    /**
     * Creates a new pixels symbol from the specified image and outline.
     * 
     * @param drawable
     *            the icon the symbol defines.
     * @param outline
     *            the symbols outline line symbol.
     */
    public PictureFillSymbol(Drawable drawable, SimpleLineSymbol outline) {
        this(drawable);
        this.outline = outline;
    }

    /**
     * Constructs a picture fill symbol with the input JSON object.
     * 
     * @param aJsonNode
     *            The JSON object to construct the picture fill symbol.
     */
    public PictureFillSymbol(JsonNode aJsonNode) {
        super(aJsonNode);
        // The (int) casts drop fractions before the values widen back to float: a width of 12.7 is
        // stored as 12.0. 0 is the fallback for each key.
        this.setWidth((int) GeometryJsonUtils.getFloatField(aJsonNode,
                WIDTH_KEY, 0));
        this.setHeight((int) GeometryJsonUtils.getFloatField(aJsonNode,
                HEIGHT_KEY, 0));
        this.setOffsetX((int) GeometryJsonUtils.getFloatField(aJsonNode,
                XOFFSET_KEY, 0));
        this.setOffsetY((int) GeometryJsonUtils.getFloatField(aJsonNode,
                YOFFSET_KEY, 0));
        url = GeometryJsonUtils.getStringField(aJsonNode, URL_KEY);
        url = (URLUtil.isValidUrl(url)) ? url : null;
        drawable = null;
        try {
            byte[] imageData = GeometryJsonUtils.getByteArrayField(aJsonNode,
                    IMAGE_DATA_KEY);
            if (imageData != null) {
                // Flag 0 is Base64.DEFAULT.
                byte[] byteArray = Base64.decode(imageData, 0);
                // Without a URL, a time-based name gives each decoded stream its own source name.
                String srcName = (url == null) ? "PFS" + System.nanoTime() : url;
                ByteArrayInputStream bao = new ByteArrayInputStream(byteArray);
                drawable = Drawable.createFromStream(bao, srcName);
                bao.close();
            }

            // Embedded image data wins; the URL is fetched only when no drawable came from the
            // data.
            if (url != null) {

                try {
                    if (drawable == null)
                        loadUrl(url);
                } catch (MalformedURLException e) {
                    if (drawable == null)
                        throw e;
                }

            }
            contentType = GeometryJsonUtils.getStringField(aJsonNode,
                    CONTENT_TYPE_KEY);
        } catch (Exception e) {
            // Any failure is printed and swallowed, so the symbol is still built. Fields set
            // before the failure keep their values; later ones, such as contentType, stay null.
            e.printStackTrace();
        }
    }

    /**
     * Clones the given fill symbol.
     * 
     * @param symbol
     *            The source fill symbol.
     */
    public PictureFillSymbol(PictureFillSymbol symbol) {
        this.color = symbol.color;

        this.width = symbol.width;
        this.height = symbol.height;
        this.offsetX = symbol.offsetX;
        this.offsetY = symbol.offsetY;
        this.url = symbol.url;
        this.contentType = symbol.contentType;
        // The drawable is shared by reference, not copied.
        this.drawable = symbol.getDrawable();
        // The outline is copied rather than shared, and a null outline stays null.
        if (symbol.outline != null)
            this.outline = (LineSymbol) symbol.getOutline().copy();
        else
            this.outline = null;
    }

    /**
     * If the pixel symbol contains a URL, reads image from the target URL.
     * 
     * @param iconUrl
     *            the URL of the image to load.
     * @throws IOException
     */
    private void loadUrl(String iconUrl) throws IOException {

        if (iconUrl != null) {
            URL url = new URL(iconUrl);
            // The image is read synchronously on the calling thread, with the file part of the URL
            // as source name.
            InputStream in = url.openStream();
            try {
                drawable = Drawable.createFromStream(in, url.getFile());
            } finally {
                in.close();
            }
        }
    }

    /**
     * The height of the symbol in pixels.
     * 
     * @param height
     *            The height in pixels.
     */
    void setHeight(float height) {
        this.height = height;
    }

    /**
     * Width of the symbol in pixels.
     * 
     * @param width
     *            The width in pixels.
     */
    void setWidth(float width) {
        this.width = width;
    }

    @Override
    public Symbol copy() {
        return new PictureFillSymbol(this);
    }

    /**
     * Gets the drawable that defines this symbol
     * 
     * @return an Drawable that contains the drawable pixel data.
     */
    public Drawable getDrawable() {

        return drawable;
    }

    /**
     * Gets the height of the symbol in pixels.
     * 
     * @return the height in pixels.
     */
    public float getHeight() {
        return height;
    }

    /**
     * Gets the x offset (right/horizontal).
     * <p>
     * The offset in pixels along the X axis (right/horizontal) relative to the
     * symbol's geometric position. The default is 0.
     * </p>
     * 
     * @return the value of x-offset
     */
    public float getOffsetX() {
        return offsetX;
    }

    /**
     * Gets the y offset (up/vertical).
     * <p>
     * The offset in pixels along the Y axis (up/vertical) relative to the
     * symbol's geometric position. The default is 0.
     * </p>
     * 
     * @return the value of y-offset
     */
    public float getOffsetY() {
        return offsetY;
    }

    /**
     * Gets width of the symbol in pixels.
     * 
     * @return the width in pixels.
     */
    public float getWidth() {
        return width;
    }

    /**
     * Set the x offset (right/horizontal).
     * 
     * @param x
     *            the offset in pixels along the X axis (right/horizontal)
     *            relative to the symbols geometric position. The default is 0.
     * @return the symbol with this attribute set.
     */
    public PictureFillSymbol setOffsetX(float x) {
        this.offsetX = x;
        return this;
    }

    /**
     * Set the y offset (up/vertical).
     * 
     * @param y
     *            the offset in pixels along the Y axis (up/vertical) relative
     *            to the symbol's geometric position. The default is 0.
     * @return the symbol with this attribute set.
     */
    public PictureFillSymbol setOffsetY(float y) {
        this.offsetY = y;
        return this;
    }

    /**
     * Set the width and height.
     * 
     * @param width
     *            The width in pixels.
     * @param height
     *            The height in pixels.
     * @return the symbol with this attribute set.
     */
    public PictureFillSymbol setSize(int width, int height) {
        this.setWidth(width);
        this.setHeight(height);
        return this;
    }

    /**
     * Gets the symbol as JSON.
     * 
     * @return A string representation of the JSON object.
     */
    @Override
    public String toJson() throws Exception {
        StringWriter writer = new StringWriter();
        JsonGenerator g = GeometryJsonUtils.createGenerator(writer);
        g.writeStartObject();

        // symbol type.
        g.writeStringField("type", TYPE);

        // A URL takes precedence: then only contentType and url are written, with no image data.
        // Otherwise the drawable is embedded; with no drawable neither key appears.
        if (url == null || url.length() == 0) {
            if (drawable != null) {
                if (drawable instanceof BitmapDrawable) {
                    writeBitmap(g, (BitmapDrawable)drawable);
                } else {
                    writeBitmap(g, toBitmapDrawable());
                }
            }
        } else {
            g.writeStringField("contentType", contentType);
            g.writeStringField("url", this.url);
        }

        GeometryJsonUtils.writeFloatField(g, WIDTH_KEY, width);
        GeometryJsonUtils.writeFloatField(g, HEIGHT_KEY, height);
        GeometryJsonUtils.writeFloatField(g, XOFFSET_KEY, offsetX);
        GeometryJsonUtils.writeFloatField(g, YOFFSET_KEY, offsetY);

        // Color and outline are written after the picture fields, inside the same JSON object.
        super.writeFields(g);

        g.writeEndObject();
        g.close();
        return writer.toString();
    }

    private final BitmapDrawable toBitmapDrawable() {
        if (drawable != null) {
            // The drawable is rendered at width × height truncated to int. A side below 1, as
            // before setSize, takes the drawable's intrinsic size and at least 1, since
            // Bitmap.createBitmap rejects a zero size.
            Bitmap bitmap = Bitmap.createBitmap(
                    (int) getWidth() > 0 ? (int) getWidth() : Math.max(1, drawable.getIntrinsicWidth()),
                    (int) getHeight() > 0 ? (int) getHeight() : Math.max(1, drawable.getIntrinsicHeight()),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Rect oldBounds = drawable.copyBounds();
            drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            drawable.draw(canvas);
            drawable.setBounds(oldBounds);
            return new BitmapDrawable(bitmap);
        } else
            return null;

    }

    static void writeBitmap(JsonGenerator g, BitmapDrawable drawable) throws IOException {
        ByteArrayOutputStream bao = null;
        try {
            // A missing drawable or bitmap writes neither imageData nor contentType.
            if (drawable == null)
                return;
            Bitmap bitmapImage = drawable.getBitmap();
            if (bitmapImage == null)
                return;
            bao = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument 70 has no effect.
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 70, bao);
            bao.flush();
            GeometryJsonUtils.writeBinaryField(g, IMAGE_DATA_KEY, bao.toByteArray());
            // The content type is fixed to match the PNG encoding above.
            GeometryJsonUtils.writeStringField(g, CONTENT_TYPE_KEY, "image/png");

        } finally {
            if (bao != null) {
                bao.close();
            }

        }
    }

}
