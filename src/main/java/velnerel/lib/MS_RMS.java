/*
 * Stores a small block of values in a private app file, with a CRC-32 in its first 4 bytes.
 * Writing happens in memory: open(key, true) allocates a 4096-byte buffer and starts at position
 * 4, the write methods append big-endian values, and close() computes the CRC and writes the file.
 * Reading loads the whole file in open(key, false), checks the CRC, and leaves the position at 4.
 * The read methods must then be called in the same order and with the same sizes as the writes
 * were.
 */
package velnerel.lib;

import android.content.ContextWrapper;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class MS_RMS 
{
	/////////////////////////////////////////////////////////////////////////////
	//	Implements RMS
	//		CRC32 checksum used
	/////////////////////////////////////////////////////////////////////////////

	static final int RMS_MAX_SIZE=	4096;

	private FileInputStream	hInFile;	//	Used in Read Mode
	private FileOutputStream hOutFile;	//	Used in Write Mode
	String			strKey;				//	Name of the stored file
	private int			nPosition = 0;			//	For Read Write
	private boolean		bWriteMode = false;		//	TRUE if Write Mode
	byte []		iobuffer = null;			//	RMS Data
	
	// Errors while deleting are ignored
	public static void delete(String strFileName)
	{
		// deleteFile() reports a missing file by returning false, and that result is dropped.
		ContextWrapper cw = new ContextWrapper(Graphics.mContext);
		try
		{
			cw.deleteFile(strFileName);
		}catch(Exception e){}
	}
	public boolean open(String strKey, boolean bWrite)
	{
	
		
		nPosition		=	0;
		bWriteMode		=	bWrite;
		hInFile			=	null;
		hOutFile		=	null;
		this.strKey		=	strKey;
		ContextWrapper cw = new ContextWrapper(Graphics.mContext);
		
		try{
			if ( bWriteMode ){
			
				iobuffer	=	new byte[RMS_MAX_SIZE];
				// The first 4 bytes are reserved for the CRC that close() fills in.
				nPosition	=	4;
			}else
			{
				try{
					hInFile	=	cw.openFileInput(strKey);
					// The whole file is read at once into a buffer sized by available().
					iobuffer	=	new byte[hInFile.available()];
					hInFile.read(iobuffer);
				}catch(Exception e){ return false; }

				// readInt() takes the stored CRC and moves the position to 4, where the data
				// starts; a file shorter than 4 bytes throws here, and the outer catch returns
				// false.
				if(readInt() != crc(iobuffer,4,iobuffer.length-4))
				{
					close();
					return false;
				}
			}
		}catch(Exception e){
			Log.d("RMS","RMS.open():"+e.toString());
			return false;
		}


		return true;
	}
	
	/**
	 * In write mode the file is only created and written here, so values written without a close()
	 * are never stored; mode 0 is a private file that replaces any old content.
	 */
	public void close() {

		try
		{
			if ( bWriteMode ){
				ContextWrapper cw = new ContextWrapper(Graphics.mContext);
				hOutFile	=	cw.openFileOutput(strKey, 0);
				
				// E.g. after one writeInt(7), nPosition is 8, so the CRC covers bytes 4 to 7 and 8
				// bytes are written.
				writeInt( iobuffer, 0, crc(iobuffer,4,nPosition-4) );
				hOutFile.write(iobuffer,0,nPosition);
				hOutFile.close();
				hOutFile = null;
				iobuffer	=	null;
			}

			if ( hInFile !=null ){
				hInFile.close();
				hInFile	=	null;
				iobuffer	=	null;
			}

		}catch(Exception e){
			Log.d("RMS","RMS.close():"+e.toString());
		}
		
	}	
	
	/////////////////////////////////////////////////////////////////////////
	//
	/////////////////////////////////////////////////////////////////////////
	public boolean readBool()
	{
		// Only the value 1 counts as true, matching writeBool().
		return ( readInt()==1 );
	}
	
	public byte readByte()
	{
		return iobuffer[nPosition++];
	}

	public int readInt()
	{
		int nRtn = readInt(iobuffer,nPosition);
		nPosition+=4;
		return nRtn;
	}
	public int readInt(byte[] buffer,int offset)
	{
		int nW;
		nW = ((buffer[offset]&0xff)<<24);
		nW +=((buffer[offset+1]&0xff)<<16);
		nW +=((buffer[offset+2]&0xff)<<8);
		nW +=((buffer[offset+3]&0xff));
		
		return nW;
	}
	
	/**
	 * Big-endian over 8 bytes, the same layout writeLong() produces by writing its high int first.
	 */
	public long readLong()
	{
		long nW = 0x00;
		int t = 56;
		for(int i=0;i<8;i++)
		{
			nW |= ((long)(iobuffer[nPosition++]&0xff)<<t);
			t -=8;
		}
		
		return nW;
	}
	
	public void readIntArray(int [] array){
		for(int i=0;i<array.length;i++)
			array[i] = readInt();
	}

	public void readByteArray(byte [] buffer){
		System.arraycopy(iobuffer, nPosition, buffer, 0, buffer.length);
		nPosition+=buffer.length;
	}
	/**
	 * trim() strips the zero padding that writeString() adds, along with any leading or trailing
	 * spaces.
	 */
	public String readString(int nSize)
	{
		byte [] buffer;
		buffer = new byte[nSize];
		
		readByteArray(buffer);
		
		return new String( buffer ).trim();
	}
	/////////////////////////////////////////////////////////////////////////
	//
	/////////////////////////////////////////////////////////////////////////
	
	public void writeBool(boolean b)
	{
		writeInt((b==true)?1:0);
	}
	public void writeByte(byte c)
	{
		iobuffer[nPosition++] =c;
	}
	public void writeShort(short c)
	{
		iobuffer[nPosition++] = (byte)((c>>8)&0xff);
		iobuffer[nPosition++] = (byte)(c&0xff);
	}
	/**
	 * The buffer never grows, so writing past RMS_MAX_SIZE bytes throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void writeInt(int n)
	{
		writeInt(iobuffer,nPosition,n);
		nPosition+=4;
	}
	public void writeInt(byte[] buffer, int offset, int n)
	{
		buffer[offset+3] = (byte)( n&0xff  );
		buffer[offset+2] = (byte)((n>>8   )&0xff);
		buffer[offset+1] = (byte)((n>>16)&0xff);
		buffer[offset+0] = (byte)((n>>24)&0xff);
	}
	
	public void writeLong(long l)
	{
		writeInt( (int)((l>>32) & 0xffffffff) );
		writeInt( (int)(l&0xffffffff) );
	}
	
	public void writeIntArray(int [] array){
		for(int i=0;i<array.length;i++)
			writeInt(array[i]);
	}
	
	public void writeByteArray(byte [] buffer){
		System.arraycopy(buffer,0,iobuffer,nPosition,buffer.length);
		nPosition += buffer.length;
	}
	/**
	 * Pads with zeros to exactly nMAX bytes so each string takes a fixed slot; if the string's
	 * default-charset bytes exceed nMAX, arraycopy throws.
	 */
	public void writeString(String strData,int nMAX)
	{
		byte [] buffer = new byte[nMAX];
		System.arraycopy(strData.getBytes(),0,buffer,0,strData.getBytes().length );
		writeByteArray(buffer);
	}


	/////////////////////////////////////////////////////////////////////////////
	//	CRC
	/////////////////////////////////////////////////////////////////////////////
	private int[] crc_table = null;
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
	 * Builds the table on first use, so crc() needs no separate setup call.
	 */
	protected int update_crc(int crc,byte[] buf,int start,int len){

		if(crc_table==null)make_crc_table();

		int c,n;
		c =crc;
		for(n=0;n<len;n++){
			c = crc_table[((c^buf[n+start]) & 0xff)] ^ (c>>>8);
		}
		return c;
	}
	
	protected int crc(byte[] buf,int start,int len)
	{
		return ~update_crc(0xffffffff,buf,start,len);
	}

}
