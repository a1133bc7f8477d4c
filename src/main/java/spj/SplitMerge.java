package spj;

import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

import java.io.FileOutputStream;

import javax.swing.SwingUtilities;

import jlab.graphics.DWindow;

public class SplitMerge {
	static final float HALF_CM=14.17f;
	static void print(Rectangle r,String prompt){
		System.out.println(prompt+" ("+r.getLeft()+","+r.getBottom()+"), ("+r.getRight()+","+r.getTop()+")");
	}
	static  Rectangle getCropBoxWithRotation(PdfReader reader,int p){
		Rectangle sz=reader.getPageSize(p);
		Rectangle cb=reader.getCropBox(p);
		return rotate(cb,sz.getWidth(),sz.getHeight(),reader.getPageRotation(p));
	}
	static  Rectangle rotate(Rectangle cb,float w,float h,int rotation){
		float left=cb.getLeft(); 
		float bottom=cb.getBottom(); 
		float right=cb.getRight(); 
		float top=cb.getTop();
		switch (rotation){	
		case 90:
			return new Rectangle(bottom,w-right,top,w-left);
		case 180:
			return new Rectangle(w-right,h-top,w-left,h-bottom);
		case 270:
			return new Rectangle(h-top,left,h-bottom,right);
		default:
			return cb;
		}
	}
	static void split(String in,String out,Main main,int curPageNo,double ov) throws Exception{
		main.btnCancel.setEnabled(true);
		main.isCancelled=false;
		final Main.PDFPanel pdfPanel=main.inPdfPanel;
		PdfReader reader = new PdfReader(in);
		final int numPages=reader.getNumberOfPages();

		Rectangle ps = getCropBoxWithRotation(reader,1);
		for(int i=2; i<=numPages; ++i){
			Rectangle ps0 = getCropBoxWithRotation(reader,i);
			float d;
			if((d=ps0.getLeft())<ps.getLeft()) ps.setLeft(d);
			if((d=ps0.getRight())>ps.getRight()) ps.setRight(d);
			if((d=ps0.getBottom())<ps.getBottom()) ps.setBottom(d);
			if((d=ps0.getTop())>ps.getTop()) ps.setTop(d);
		}
		Document document = new Document(ps);
		PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(out));
		PdfContentByte ctb = null;
		pdfPanel.i2o.clear();
		pdfPanel.o2i.clear();
		int oPageNo=1;
		main.pbar.setMaximum(numPages);
		for(int i = 1; i<=numPages; i++){
			main.progress=i;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					main.pbar.setValue(main.progress);
				}	
			});
			if(main.isCancelled) break;
			pdfPanel.showPage(i,false);
			Rectangle box=getCropBoxWithRotation(reader,i);
			double mlL=pdfPanel.getLLMargin(box.getWidth());
			double mrL=pdfPanel.getLRMargin(box.getWidth());
			double mlR=pdfPanel.getRLMargin(box.getWidth());
			double mrR=pdfPanel.getRRMargin(box.getWidth());
			double mt=pdfPanel.getLTMargin(box.getHeight());
			double mb=pdfPanel.getLBMargin(box.getHeight());
			double outH=(box.getTop()-box.getBottom()-mt-mb)/2;
			double[] lM=new double[]{mlL,mlL,mlR,mlR};
			double[] rM=new double[]{mrL,mrL,mrR,mrR};
			double[] tM=new double[]{mt,mt+outH-ov,mt,mt+outH-ov};	
			double[] bM=new double[]{mb+(pdfPanel.halfColumn()?outH-ov:0),mb,
									 mb+(pdfPanel.halfColumn()?outH-ov:0),mb};
			ps = getCropBoxWithRotation(reader,i);
			double pl=ps.getLeft();   double pb=ps.getBottom(); 
			double pr=ps.getRight();  double pt=ps.getTop();
			Rectangle[] cropBoxes=new Rectangle[lM.length];
			int rotation=reader.getPageRotation(i);
			for(int k=0; k<lM.length; k++){
				cropBoxes[k]=new Rectangle((float)(pl+lM[k]),(float)(pb+bM[k]),
							   			   (float)(pr-rM[k]),(float)(pt-tM[k]));
			}
			if(i>1) document.setPageSize(box);

			pdfPanel.i2o.put(new Integer(i),new Integer(oPageNo));
			for(int k=0; k<lM.length; k++){
				if((k==1 || k==3)&&!pdfPanel.halfColumn()) continue;
				if((k==2 || k==3)&&pdfPanel.oneColumnPage()) continue;
				if(blankPage(pdfPanel,k)) continue;
				writer.setCropBoxSize(cropBoxes[k]);
				// open the document on the first page actually written
				if(ctb==null){
					document.open();
					ctb= writer.getDirectContent();
				}
				document.newPage();
				pdfPanel.o2i.put(new Integer(oPageNo++),new int[]{i,k});		
				PdfImportedPage page = writer.getImportedPage(reader, i);
				Rectangle rect = reader.getPageSize(i);
				if(rotation==90){
					ctb.addTemplate(page, 0, -1, 1, 0, 0, rect.getWidth());
				}else
				if(rotation==180){
					ctb.addTemplate(page, -1, 0, 0, -1, rect.getWidth(),rect.getHeight());
				}else
				if(rotation==270){
					ctb.addTemplate(page, 0, 1, -1, 0, rect.getHeight(), 0);
				}else{
					ctb.addTemplate(page, 1, 0, 0, 1, 0, 0);
				}
			}
		}
		main.pbar.setValue(0);
		main.btnCancel.setEnabled(false);
		document.close();
		writer.close();
		reader.close();
		main.showInPage(curPageNo);		
	}
	
	static boolean blankPage(Main.PDFPanel pdfPanel,int k){
		int pn=pdfPanel.pn;
		int left=0,right=0,top=0,bottom=0;
		int mid=(int)(pdfPanel.pb[pn].lt+pdfPanel.pb[pn].lb)/2;
		if(k==0||k==1){ 
			left=(int)pdfPanel.pb[pn].ll; 
			right=(int)pdfPanel.pb[pn].lr; 
		}
		if(k==2||k==3){ 
			left=(int)pdfPanel.pb[pn].rl; 
			right=(int)pdfPanel.pb[pn].rr; 
		}
		if(k==0||k==2){
			top=(int)pdfPanel.pb[pn].lt;
			bottom=pdfPanel.halfColumn()?mid:(int)pdfPanel.pb[pn].lb;
		}
		if(k==1||k==3){
			top=pdfPanel.halfColumn()?mid:(int)pdfPanel.pb[pn].lt;
			bottom=(int)pdfPanel.pb[pn].lb;			
		}
		int sum=0;
		int[][] pixmap=pdfPanel.getPixmap();
	    int maxC=-1,c;
		for(int x=left; x<right; x++){
				for(int y=top; y<bottom; y++){
					c=getGrey(pixmap[x][y]);
					if(maxC<c) maxC=c;
				}
			}
	    for(int x=left; x<right; x++){
			for(int y=top; y<bottom; y++){
				sum+=((maxC-getGrey(pixmap[x][y])));
			}
		}
		return ((double)sum/((right-left+1)*(bottom-top+1))<0.1);
	}
   private static int getGrey(int c){
		 int r=DWindow.getR(c);
		 int g=DWindow.getG(c);
		 int b=DWindow.getB(c);
		 return (r+g+b)/3;
	 }
   	static Rectangle pageBox(String file,int pageNo) throws Exception{
		PdfReader reader=new PdfReader(file);
		Rectangle box=reader.getCropBox(pageNo);
		reader.close();
		return box;
	}
	static String toString(Rectangle box){
		String out="";
		out+="[";
		out+=box.getLeft()+" : ";
		out+=box.getBottom()+" : ";
		out+=box.getRight()+" : ";
		out+=box.getTop();
		out+="]";
		return out;
	}
}
