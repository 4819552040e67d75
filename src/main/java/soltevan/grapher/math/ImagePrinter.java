/*
 * Prints one image through the Java print API, scaled to fit the page's printable area.
 */
package soltevan.grapher.math;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

/** Prints an image on one page, fitted to the page. */
public class ImagePrinter implements Printable {

	private final BufferedImage image;

	public ImagePrinter(BufferedImage image) {
		this.image = image;
	}

	/** Shows the print dialog, then prints unless it was cancelled. */
	public void print() throws PrinterException {
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setPrintable(this);
		// printDialog returns false when the user cancels, and then nothing is printed.
		if (job.printDialog())
			job.print();
	}

	@Override
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) {
		// Only page 0 exists, so the job prints a single page.
		if (pageIndex > 0)
			return NO_SUCH_PAGE;
		// The smaller ratio keeps the aspect and fits both sides: an 800×600 image in a 468×648
		// area scales by min(0.585, 1.08) = 0.585.
		double scale = Math.min(pageFormat.getImageableWidth() / image.getWidth(),
				pageFormat.getImageableHeight() / image.getHeight());
		Graphics2D g = (Graphics2D) graphics;
		// The translate comes before the scale so that the origin sits at the printable area's
		// corner in page units.
		g.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
		g.scale(scale, scale);
		g.drawImage(image, 0, 0, null);
		return PAGE_EXISTS;
	}
}
