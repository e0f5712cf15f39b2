package velnerel.lib;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * Script in assets data/name.txt (UTF-8): one record a line, fields split by TAB. Empty lines and
 * lines starting with '#' are not records. goOffset picks a record, then the get methods read its
 * fields in order.
 */
public class LoadScript{
	/**
	 * Record count; -1 when the script does not exist.
	 */
	public int length=-1;
	String[][] record;
	String[] field;
	int pos;
	public LoadScript(String name){
		try{
			BufferedReader br=new BufferedReader(new InputStreamReader(
					Graphics.mContext.getAssets().open("data/"+name+".txt"), "UTF-8"));
			Vector<String[]> v=new Vector<String[]>();
			String line;
			while((line=br.readLine())!=null){
				if(line.length()==0 || line.startsWith("#"))continue;
				v.add(line.split("\t", -1));
			}
			br.close();
			record=v.toArray(new String[v.size()][]);
			length=record.length;
		}catch(Exception e){}
	}
	public void goOffset(int r){
		field=record[r];
		pos=0;
	}
	String next(){
		return field[pos++].trim();
	}
	public byte getByte1(){
		return (byte)Integer.parseInt(next());
	}
	public short getByte2(){
		return (short)Integer.parseInt(next());
	}
	public int getInt(){
		return Integer.parseInt(next());
	}
	/**
	 * The two characters backslash and n stand for a line break.
	 */
	public String getVString(){
		return field[pos++].replace("\\n", "\n");
	}
}
