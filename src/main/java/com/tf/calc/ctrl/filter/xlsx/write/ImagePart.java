/*
 * Writes one image of an xlsx package to a temporary file and describes it to the package writer:
 * its file name, content type, relationship type and relative target. write must run before
 * getInputStream, which opens a new stream on that temporary file. dispose deletes the file and
 * marks the part as having no content. The image flag decides whether the content type is an image
 * MIME type or the DrawingML drawing type. addContentType registers that type as the default for
 * the extension in the shared defaults list.
 */
package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.common.debug.DebugCategory;
import com.tf.common.debug.DebugLog;
import com.tf.common.imageutil.ImageData;
import com.tf.common.openxml.types.CT_Default;
import com.tf.common.openxml.types.ST_ContentType;
import com.tf.io.XFUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

/**
 * an image part in a xlsx file
 */
public class ImagePart extends XlsxPart {
    /**
     * ordinal and index are only stored and returned here; imageNumber is used to build the file
     * name.
     */
    private int ordinal; 
    private int imageNumber;
    private int index;
    private ImageData imageData;
    private File tempFile;
    /**
     * True from construction until dispose; hasContent reports it, and write never changes it.
     */
    private boolean valid;
    /**
     * Selects between an image/ content type and the drawing XML type in getContentType.
     */
    private boolean image;

    public ImagePart(String name, int ordinal, int imageNumber, ImageData imageData, boolean image) {
        super(name);
        this.ordinal = ordinal;
        this.imageNumber = imageNumber;
        this.imageData = imageData;
        this.valid = true;
        this.image = image;
    }

    @Override
    public boolean write() {
        try {
            // The prefix joins the part file name with the current milliseconds, and
            // createTempFile still makes the full name unique. The suffix is the extension from
            // toExtension.
            tempFile = File.createTempFile(getFileName() + System.currentTimeMillis(), "." + toExtension(imageData.getImageType()));
            // try-with-resources closes both streams even when the copy fails. After a failure
            // tempFile points at a partly written file and write returns false.
            try (FileOutputStream fos = new FileOutputStream(tempFile);
                    InputStream is = imageData.getContent().getInputStream()) {
                XFUtil.copy(is, fos);
            }
            return true;
        } catch (IOException e) {
            DebugLog.error(DebugCategory.CALC, e.getMessage(), e);
            return false;
        }
    }
    
    @Override
    public String getContentType() {
        if (image) {
            // Extensions ending in mf get an x- prefix: emf gives image/x-emf and wmf gives
            // image/x-wmf, while png gives image/png.
            return "image/" + (getExtension().endsWith("mf") ? "x-" : "") + getExtension();
        } else {
            return "application/vnd.openxmlformats-officedocument.drawing+xml";
        }    
    }

    /**
     * After this call hasContent returns false and getInputStream must not be used, since tempFile is
     * null.
     */
    public void dispose() {
        // Precondition: write has run; before that, tempFile is still null.
        tempFile.delete();
        tempFile = null;
        this.valid = false;
    }

    public InputStream getInputStream() {
        try {
            // Each call opens a new stream that the caller must close. The method returns null
            // when the temporary file cannot be opened.
            return new FileInputStream(tempFile);
        } catch (FileNotFoundException e) {
            DebugLog.error(DebugCategory.CALC, e.getMessage(), e);
            return null;
        }
    }

    public String getFileName() {
        // For example, imageNumber 3 with a png image gives image3.png.
        return "image" + imageNumber + "." + toExtension(imageData.getImageType());
    }

    public URI getRelationshipType() {
        try {
            // A new URI is built from this constant string on every call.
            return new URI("http://schemas.openxmlformats.org/officeDocument/2006/relationships/image");
        } catch (URISyntaxException e) {
            DebugLog.error(DebugCategory.CALC, e.getMessage(), e);
            return null;
        }
    }

    public String getExtension() {
        return toExtension(imageData.getImageType());
    }

    // maps the image type code to its file extension
    private String toExtension(int imageType) {
        // Codes 3 and 6 both give bmp, and codes 8 and 10 both give pict. Any other code falls
        // through to null.
        switch (imageType) {
            case 1:
                return "jpeg";
            case 4:
                return "png";
            case 3:
            case 6:
                return "bmp";
            case 7:
                return "emf";
            case 2:
                return "wmf";
            case 0:
                return "gif";
            case 9:
                return "tiff";
            case 8:
            case 10:
                return "pict";
        }
        return null;
    }

    /**
     * Leaves relsList unchanged.
     */
    @Override
    public void addRelationships(List relsList) throws com.tf.common.openxml.exceptions.OpenXmlException {
    }

    @Override
    public void addContentType(List defaults) throws com.tf.common.openxml.exceptions.OpenXmlException {
        String contentType = getContentType();
        if (contentType == null)
            return;

        try {
            // The new default is built before the scan so it can be added after a matching entry
            // is removed.
            CT_Default def = new CT_Default(getExtension(), new ST_ContentType(contentType));
            // An existing default with the same extension is replaced when this part's type starts
            // with image/. With the drawing type, the existing entry is kept and nothing is added.
            // Entries that are not CT_Default are skipped.
            for (int i = 0; i < defaults.size(); i++) {
                if (defaults.get(i) instanceof CT_Default) {
                    CT_Default _def = (CT_Default) defaults.get(i);
                    if (_def.getExtension().equals(getExtension())) {
                        if (contentType.startsWith("image/")) {
                            // Breaking right after the removal keeps the index loop from running
                            // over the shifted list.
                            defaults.remove(_def);
                           break;
                       } else {
                          return;
                       }
                    }
                }
            }
            defaults.add(def);
        } catch (com.tf.common.openxml.exceptions.OpenXmlException e) {
            DebugLog.error(DebugCategory.CALC, e.getMessage(), e);
        }
    }

    @Override
    public URI getTarget(String rootName) {
        // replaceFirst treats rootName as a regular expression. For example, with rootName "/", a
        // part name such as /xl/media/image1.png becomes xl/media/image1.png and then
        // ../media/image1.png, a path relative to another folder under xl.
        String uri = getPartName().toString().replaceFirst(rootName, "");
        uri = uri.replaceFirst("xl", "..");
        try {
            return new URI(uri);
        } catch (URISyntaxException e) {
            DebugLog.error(DebugCategory.CALC, e.getMessage(), e);
            return null;
        }
    }
  
    ImageData getImageData() {
        return imageData;
    }

    @Override
    public boolean hasContent() {
        return valid;
    }
    
    /**
     * @return the ordinal
     */
    public int getOrdinal() {
        return ordinal;
    }

    /**
     * Stays 0 until setIndex is called.
     */
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }


}
