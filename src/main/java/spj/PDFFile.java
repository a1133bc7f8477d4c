package spj;

import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;

import jlab.graphics.DImage;
import jlab.graphics.DWindow;

import org.jpedal.PdfDecoder;
import org.jpedal.fonts.FontMappings;
import org.jpedal.objects.PdfPageData;

public class PDFFile {
	PdfDecoder decoder;
	int numPages;
	PDFFile(String fn) {
		try{
			decoder=new PdfDecoder(true);
			PdfDecoder.init(true);
	        FontMappings.setFontReplacements();
			decoder.openPdfFile(fn);
			numPages=decoder.getPageCount();
		}catch(Exception e){throw new RuntimeException(e);}
	}
	BufferedImage getImage(int p, int w, int h) {
		BufferedImage img=null;
	    try {
	    	PdfPageData pd=decoder.getPdfPageData();
	    	int cropW=pd.getCropBoxWidth(p);
	    	int cropH=pd.getCropBoxHeight(p);
	    	int rotation=pd.getRotation(p);
	    	if(rotation==90 || rotation==270){
	    		int t=cropW;cropW=cropH;cropH=t;
	    	}
			float sW=(float)w/cropW;
			float sH=(float)h/cropH;
			float scale = Math.min(sW, sH);
	    	decoder.setPageParameters(1.0f, p);
	        img = decoder.getPageAsImage(p);
	        w=(int)(cropW*scale);
	        h=(int)(cropH*scale);
	        img = scale(img,w,h);
	    }catch (Exception e) {e.printStackTrace();}
	    return img;
	}
	BufferedImage scale(BufferedImage image, int width, int height) {
	    BufferedImage scaledImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
	    Graphics2D graphics2D = scaledImage.createGraphics();
	    graphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
	    graphics2D.drawImage(image, 0, 0, width, height,null);
	    graphics2D.dispose();
	    return scaledImage;
	}
	int getNumPages() {
		return numPages;
	}
	public static void main0(String[] args) {
		PDFFile file1=new PDFFile("C:/Users/user1/Documents/Document1_1col.pdf");
		new DWindow(new DImage(file1.getImage(1,300,400)));
	}
	public static void main(String[] args) {
		PdfDecoder decode_pdf=new PdfDecoder(true);
        FontMappings.setFontReplacements();
        try{
	        PdfDecoder.init(true);
			decode_pdf.openPdfFile("C:/Users/user1/Documents/A00-c180.pdf");
	        BufferedImage img = decode_pdf.getPageAsImage (1);
			decode_pdf.closePdfFile();
			new DWindow(new DImage(img));
        }catch(Exception e){e.printStackTrace();}
	}
	public static void main2(String[] args) throws Exception{
		JFrame frame = new JFrame("cut2col (v 0.3) : J.Doe");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().setLayout(new GridLayout(1, 2));
		final PdfDecoder decoder = new PdfDecoder(true);
        FontMappings.setFontReplacements();
		PdfDecoder decoder2 = new PdfDecoder(true);
		frame.add(decoder);
		frame.add(decoder2);
		frame.pack();
		frame.setSize(700, 500);
		frame.setVisible(true);
		frame.repaint();
		int pageNo;
		double sx,sy;
        PdfDecoder.init(true);
		decoder.openPdfFile("C:/Users/user1/Documents/A00-c180.pdf");
		decoder.getSize();
		decoder.setPageParameters(1.0f,1);
		BufferedImage currentImage = decoder.getPageAsImage ( 1);
		sx=(double)decoder.getWidth()/currentImage.getWidth();
		sy=(double)decoder.getHeight()/currentImage.getHeight();
		System.out.println(sx+","+sy);
		decoder.setPageParameters((float)Math.min(sx, sy),1);
		decoder.setDisplayView(1, 2);
		decoder.decodePage( 1);
		pageNo=2;
        PdfDecoder.init(true);
		decoder2.openPdfFile("C:/Users/user1/Documents/A00-c180x.pdf");
		decoder2.setPageParameters(1.0f,pageNo);
		BufferedImage currentImage2 = decoder2.getPageAsImage(pageNo);
		sx=(double)decoder2.getWidth()/currentImage2.getWidth();
		sy=(double)decoder2.getHeight()/currentImage2.getHeight();
		System.out.println(sx+","+sy);
		decoder2.setPageParameters(1.0f,pageNo);
		decoder2.setDisplayView(1, 2);
		decoder2.decodePage( pageNo);
		frame.repaint();
		new DWindow(new DImage(decoder2.getPageAsImage(pageNo)));		
	}
	public static void mainY(String[] args) throws Exception{
		PdfDecoder decoder = new PdfDecoder(true);
        FontMappings.setFontReplacements();
		PdfDecoder decoder2 = new PdfDecoder(true);
        PdfDecoder.init(true);
		decoder.openPdfFile("C:/Users/user1/Documents/Document1_1col.pdf");
		decoder.getSize();
		decoder.setPageParameters(1.0f,1);
		BufferedImage currentImage = decoder.getPageAsImage ( 1);
		double sx=300/(double)currentImage.getWidth();
		double sy=400/(double)currentImage.getHeight();
		System.out.println(sx+","+sy);
		decoder.setPageParameters((float)Math.min(sx, sy),1);
		currentImage = decoder.getPageAsImage ( 1);
		new DWindow(new DImage(currentImage));		
        PdfDecoder.init(true);
		decoder2.openPdfFile("C:/Users/user1/Documents/Document1_1col.pdf");
		decoder2.getSize();
		decoder2.setPageParameters(1.0f,1);
		BufferedImage currentImage2 = decoder2.getPageAsImage(1);
		sx=300/(double)currentImage2.getWidth();
		sy=400/(double)currentImage2.getHeight();
		System.out.println(sx+","+sy);
		decoder2.setPageParameters((float)Math.min(sx, sy),1);
		currentImage = decoder2.getPageAsImage(1);
		new DWindow(new DImage(currentImage));		
	}
}
