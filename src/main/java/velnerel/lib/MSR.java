/*
 * Reads numbered chunks from a packed resource, taken either from an asset named with an .msr
 * suffix or from a raw resource id, and can decode a chunk into a Bitmap. open() or
 * openChunkFile() reads the header into offset[]. loadChunk() then moves the single open stream to
 * a chunk and copies it out, reopening the stream when it has to go back. loadImage() and
 * loadData() size their buffers from neighbouring offsets. After initMapping() and registerMap(),
 * loadImage() first rewrites the chunk's PNG-style PLTE palette with changeColors() and stores a
 * recomputed CRC-32 for it.
 */
package velnerel.lib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.DataInputStream;
import java.io.InputStream;

/*-----------------------------------------------------------------------------
Velnerel Resources

MSR-Data-Format
	Chunk count N ( int, little-endian )
	Offset0   ( int )
	Offset1
	Offset2
	  :........
	OffsetN
	Contents

*/

public class MSR{


	///////////////////////////////////////////////////////////////////////////
	//  MSR-File Var 
	///////////////////////////////////////////////////////////////////////////

	InputStream is;
	int[] offset;	//  몇번째 프레임이 어디에 시작하는가를 기록한다
	/**
	 * Byte position the stream is taken to be at; loadChunk() compares it with offset[nIndex] to
	 * choose between skipping forward and reopening.
	 */
	int lPos;
	int	nSize;		//  총 프레임의 갯수
	String strChunkFile;
	/**
	 * Raw resource id of the open stream, or -1 when it came from an asset or nothing is open;
	 * loadChunk() uses it to decide how to reopen.
	 */
	int LastRID;


	///////////////////////////////////////////////////////////////////////////
	//  Mapping
	///////////////////////////////////////////////////////////////////////////
	static final int MAP2NONE = 0;			//  그냥 읽어들인다
	static final int MAP2REGISTERED = 1;	//  Color Table에 있는것만 변환 , 나머지는 컬러 그대로
	static final int MAP2GREYSCALE = 2;		//  Color Table에 있는것만 변환, 나머지는 GreyScale로 변환
	static final int MAP2SILHOUETTE = 3;	//  Color Table에 있는것만 변환, 나머지는 Silhouette로 변환

	/**
	 * One of the MAP2 constants; any value but MAP2NONE makes loadImage() run changeColors().
	 */
	int fMappingType;
	int rgbSilhouette;	//  RGB Silhouette 색
	int [] fromColorMap;	//  변환대상색들
	int [] toColorMap;		//  변환될 색들
	/**
	 * Count of pairs in use in fromColorMap and toColorMap; the arrays hold 16, so at most 16
	 * pairs fit between resets.
	 */
	int nColorMapSize;



	public MSR()
	{
		is			=	null;
		offset		=	null;
		lPos		=	0;
		nSize		=	0;
		strChunkFile=	"";
		LastRID		=	-1;
		fMappingType = MAP2NONE;
	}

	/**
	 * Number of chunks N: nSize counts the N+1 offsets, and the last offset marks where chunk N-1
	 * ends.
	 */
	public int getSize(){
		return nSize-1;
	}

	/////////////////////////////////////////////////////////////////////////////
	//	Open MSR file from the assets
	/////////////////////////////////////////////////////////////////////////////
	public boolean open(String fn)
	{
		// Asking again for the asset already held keeps the stream and lPos as they are.
		if((fn+".msr").equals(strChunkFile)==true)
		{
			return true;
		}

		if(is!=null)closeChunkFile();

		strChunkFile = fn+".msr";
		try{
			
			is = Graphics.mContext.getAssets().open(strChunkFile);

			// The stored count is one less than the number of offsets that follow, e.g. a stored 3
			// gives four offsets bounding three chunks.
			nSize = readInt() +1;					//  Chunk 갯수

			offset = new int[nSize];
			for(int i=0;i<nSize;i++)offset[i] = readInt();
		}catch(Exception e){strChunkFile=null;return false;}

		// Once the offset table is read, the stream is treated as standing at the first chunk.
		lPos = offset[0];

		return true;
	}
	

	public boolean openChunkFile(int RID){

		if(LastRID == RID) return true;

		if(is!=null)closeChunkFile();
		
		try{
			is = Graphics.mContext.getResources().openRawResource(RID);
			nSize = readInt() +1;					//  Chunk 갯수

			offset = new int[nSize];
			for(int i=0;i<nSize;i++)offset[i] = readInt();
		}catch(Exception e){return false;}

		lPos = offset[0];
		// Recorded only after the header has loaded.
		LastRID = RID;
		
		return true;
	}

	/**
	 * Copies chunk nIndex into buffer, which must be exactly offset[nIndex+1]-offset[nIndex]
	 * bytes, since readFully fills all of it. E.g. lPos 100 and offset[nIndex] 160 skips 60 bytes;
	 * lPos 300 reopens and skips 160 from the start. Every exception is caught here, so callers
	 * get no error and the buffer holds whatever was read.
	 */
	public void loadChunk(int nIndex,byte [] buffer){

		try{
			// An InputStream cannot seek back, so the asset or raw resource is reopened and
			// skipped forward from byte zero.
			if(lPos > offset[nIndex]){
				is.close();
				is=null;

				is = LastRID>=0 ? Graphics.mContext.getResources().openRawResource(LastRID) : Graphics.mContext.getAssets().open(strChunkFile);
				new DataInputStream(is).skipBytes(offset[nIndex]);

			}else if(lPos < offset[nIndex])
				new DataInputStream(is).skipBytes(offset[nIndex]-lPos);

			new DataInputStream(is).readFully(buffer);
			// The stream now sits where the next chunk starts, so reading chunks in ascending
			// order never reopens.
			lPos = offset[nIndex+1];

		}catch(Exception e){}

	}

	public Bitmap loadImage(int nIndex)
	{
		// With N chunks, indices from N up are rejected.
		if(nIndex>=getSize())return null;

		byte[] buffer = new byte[offset[nIndex+1]-offset[nIndex]];
		loadChunk(nIndex, buffer);
		// Only palette bytes change, so each pixel keeps its palette index and shows the new
		// color.
		if(fMappingType != MAP2NONE)changeColors(buffer);
		return BitmapFactory.decodeByteArray(buffer,0,buffer.length);
	}

	public byte[] loadData(int nIndex)
	{
		if(nIndex >= getSize()) return null;

		byte[] buffer = new byte[offset[nIndex+1]-offset[nIndex]];
		loadChunk(nIndex, buffer);

		return buffer;
	}











	/////////////////////////////////////////////////////////////////////////////
	//	Mapping
	/////////////////////////////////////////////////////////////////////////////
	public void initMapping(int fMappingType, int rgbSilhouette)
	{
		// Resets the pair count but keeps the arrays, and builds the CRC table that changeColors()
		// needs; call it before registerMap() and again after releaseMap(), which drops the table.
		this.fMappingType = fMappingType;
		this.rgbSilhouette = rgbSilhouette;
		nColorMapSize=0;
		if(crc_table==null)make_crc_table();
	}
	public void registerMap(int fromColor, int toColor)
	{
		if(fromColorMap==null)
		{
			fromColorMap = new int[16];
			toColorMap = new int[16];
		}
		fromColorMap[nColorMapSize]= fromColor;
		toColorMap[nColorMapSize++]= toColor;
	}
	public void releaseMap()
	{
		fromColorMap=null;
		toColorMap=null;
		crc_table = null;
		fMappingType=MAP2NONE;
		nColorMapSize=0;
	}
	/**
	 * Finds the first PLTE bytes and takes the entry count from the 4-byte big-endian length just
	 * before them. It then rewrites each 3-byte RGB entry in place: a registered color gets its
	 * target. Other entries stay as they are under MAP2REGISTERED, become their channel average
	 * under MAP2GREYSCALE, or become rgbSilhouette otherwise. With no PLTE match the buffer is
	 * left untouched.
	 */
	protected void changeColors(byte[] buffer)
	{
		int nColors;
		int cSrc;
		int nPos = findPos(buffer,"PLTE" );
		if(nPos<0)return;
		int posPLTE = nPos;
		nColors = readInt(buffer,nPos-4)/3;
		nPos += 4;

		boolean bChanged;
		for(int i=0;i<nColors;i++)
		{
			bChanged = false;
			// Reading 4 bytes and dropping the lowest gives the 24-bit RGB, e.g. bytes 12 34 56 xx
			// give 0x123456; for the last entry the dropped byte is the first CRC byte.
			cSrc = readInt(buffer,nPos)>>>8;
			for(int j=0;j<nColorMapSize;j++)
			{
				if(cSrc == fromColorMap[j])
				{
					buffer[nPos] = (byte)((toColorMap[j]>>>16)&255); // r
					buffer[nPos+1] = (byte)((toColorMap[j]>>>8)&255); // g
					buffer[nPos+2] = (byte)(toColorMap[j]&255); // b
					bChanged = true;
					break;
				}
			}
			if(!bChanged&&fMappingType>MAP2REGISTERED)
			{
					if( fMappingType==MAP2GREYSCALE)
					{
						// E.g. r 48, g 96, b 144 gives (48+96+144)/3 = 96 in all three channels.
						int grey =((((cSrc>>>16)&255))+
								   (((cSrc>>>8)&255))+
								   (((cSrc)&255)))/3;
					   buffer[nPos++] = (byte)(grey); 		// r
					   buffer[nPos++] = (byte)(grey); 		// g
					   buffer[nPos++] = (byte)(grey);		// b
					}
					else
					{
					   buffer[nPos++] = (byte)((rgbSilhouette>>>16)&255); // r
					   buffer[nPos++] = (byte)((rgbSilhouette>>>8)&255); // g
					   buffer[nPos++] = (byte)(rgbSilhouette&255); // b
					}
			}
			else nPos+=3;
		}
		// PNG's chunk CRC covers the 4 type bytes plus the data and is stored right after the
		// data, so it is recomputed over the edited palette.
		writeInt(buffer,posPLTE + nColors*3+4,crc(buffer,posPLTE,nColors*3+4));
	}

	


	/////////////////////////////////////////////////////////////////////////////
	//	데이터 읽기/쓰기
	/////////////////////////////////////////////////////////////////////////////
	public int readInt(byte[] buffer,int offset)
	{
		// Big-endian, as PNG lengths and CRCs are; the stream readInt() further down reads the
		// header little-endian.
		int nW;
		nW = ((buffer[offset]&0xff)<<24);
		nW +=((buffer[offset+1]&0xff)<<16);
		nW +=((buffer[offset+2]&0xff)<<8);
		nW +=((buffer[offset+3]&0xff));
		
		return nW;
	}
	public void writeInt(byte[] buffer, int offset, int n)
	{
		buffer[offset+3] = (byte)( n&0xff  );
		buffer[offset+2] = (byte)((n>>8   )&0xff);
		buffer[offset+1] = (byte)((n>>16)&0xff);
		buffer[offset+0] = (byte)((n>>24)&0xff);
	}
	protected int findPos(byte[] target,String str)
	{
		return findPos(target,str.getBytes() );
	}

	/**
	 * Forward scan returning the index of the first match, or -1; an empty pattern matches at 0.
	 */
	protected int findPos(byte[] target,byte[] obj)
	{
		int i,j;
		for(i=0;i+obj.length<=target.length;i++)
		{
			for(j=0;j<obj.length;j++)
				if(target[i+j]!=obj[j]) break;
			if (j==obj.length)return i;
		}
		return -1;
	}

	//////////////////////////////////////////////////////////////////////////

	private int[] crc_table;
	/**
	 * Builds the table for the reflected CRC-32 polynomial 0xEDB88320 used by PNG and zlib; each
	 * entry is one byte value after 8 shift steps.
	 */
	protected void make_crc_table(){
		int n,k,c;
		crc_table = new int[256];
		for(n=0;n<256;n++){
			c = n;
			for(k=0;k<8;k++)
			{
				if((c & 1)==1)
					c = 0xedb88320 ^ (c>>>1);
				else
					c>>>=1;
			}
			crc_table[n] = c;
		}
		return;
	}
	/**
	 * Expects crc_table to be built already; only initMapping() and getCRC() build it.
	 */
	protected int update_crc(int crc,byte[] buf,int start,int len){

		int c,n;
		c =crc;
		for(n=0;n<len;n++){
			c = crc_table[((c^buf[n+start]) & 0xff)] ^ (c>>>8);
		}
		return c;
	}
	protected int crc(byte[] buf,int start,int len)
	{
		// Starts from all ones and inverts the result, the standard CRC-32 pre- and
		// post-conditioning.
		return ~update_crc(0xffffffff,buf,start,len);
	}

	/**
	 * CRC-32 over len ints, each fed as its 4 bytes high byte first, so it equals crc() over the
	 * same ints written with writeInt().
	 */
	public int getCRC(int[] buf,int start, int len)
	{

		byte [] bbuf = new byte[4];

		if(crc_table==null)make_crc_table();

		int crc=0xffffffff;
		for(int i=0;i<len;i++)
		{
			bbuf[3] = (byte)( buf[i+start]&0xff  );
			bbuf[2] = (byte)((buf[i+start]>>8   )&0xff);
			bbuf[1] = (byte)((buf[i+start]>>16)&0xff);
			bbuf[0] = (byte)((buf[i+start]>>24)&0xff);

			crc=update_crc(crc, bbuf, 0,4);
		}
		return ~crc;
	}

	/**
	 * Little-endian: the first byte read is the lowest.
	 */
	public int readInt() throws Exception
	{
		int nW;
		nW = is.read();
		nW |= (is.read()<<8);
		nW |= (is.read()<<16);
		nW |= (is.read()<<24);

		return nW;
		
	}
	/**
	 * When no stream is open, the name and LastRID are left as they are.
	 */
	public void closeChunkFile()
	{
		if(is!=null)
		{
			offset = null;
			try{ is.close();}catch(Exception e){}
			is=null;
			// Clearing the name and raw id makes the next open() or openChunkFile() reopen it.
			strChunkFile = null;
			LastRID = -1;
		}
	}

}
