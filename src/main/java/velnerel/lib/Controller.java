package velnerel.lib;

import java.util.Vector;

/**
 * The open controls, drawn first to last and touched last to first. The render thread and the
 * touch thread both use it, so every walk holds the list's lock.
 */
public class Controller{
	Vector<Ctrl> list=new Vector<Ctrl>();
	public void addCtrl(Ctrl c){
		list.addElement(c);
	}
	public void removeCtrl(Ctrl c){
		list.removeElement(c);
	}
	/**
	 * Removes every control with that ID.
	 */
	public void removeID(int id){
		synchronized(list){
			for(int i=list.size()-1;i>=0;i--){
				if(list.elementAt(i).ID==id)list.removeElementAt(i);
			}
		}
	}
	public Ctrl getCtrlID(int id){
		synchronized(list){
			for(int i=0;i<list.size();i++){
				if(list.elementAt(i).ID==id)return list.elementAt(i);
			}
		}
		return null;
	}
	public int getLength(){
		return list.size();
	}
	/**
	 * Null when i is out of range, e.g. after another thread removed a control.
	 */
	public Ctrl getCtrlAt(int i){
		synchronized(list){
			return (i>=0 && i<list.size())?list.elementAt(i):null;
		}
	}
	public void removeAllElement(){
		list.removeAllElements();
	}
}
