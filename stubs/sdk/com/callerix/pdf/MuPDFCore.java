/*
 * Stand-in for the MuPDF renderer's core (its native library can't be had here): hands on to Apache
 * PDFBox for the page count, the page sizes (in points) and page bitmaps; onDestroy closes the document.
 */
package com.callerix.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

public class MuPDFCore {
	private final PDDocument document;
	private final PDFRenderer renderer;

	public MuPDFCore(Context context, String path) throws Exception {
		document = PDDocument.load(new File(path));
		renderer = new PDFRenderer(document);
	}

	/** Closes the document and its file. */
	public synchronized void onDestroy() {
		try {
			document.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public int countPages() {
		return document.getNumberOfPages();
	}

	public PointF getPageSize(int page) {
		PDRectangle box = document.getPage(page).getMediaBox();
		return new PointF(box.getWidth(), box.getHeight());
	}

	/**
	 * Renders the page at pageW x pageH and returns the patch at (patchX, patchY) of patchW x patchH.
	 */
	public synchronized Bitmap drawPage1(int page, int pageW, int pageH, int patchX, int patchY, int patchW,
			int patchH, long cookie) {
		try {
			PDRectangle box = document.getPage(page).getMediaBox();
			BufferedImage image = renderer.renderImage(page, Math.max(pageW / box.getWidth(), pageH / box.getHeight()));
			int w = Math.min(patchW, image.getWidth() - patchX);
			int h = Math.min(patchH, image.getHeight() - patchY);
			int[] pixels = image.getRGB(patchX, patchY, w, h, null, 0, w);
			return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
		} catch (Exception e) {
			return null;
		}
	}
}
