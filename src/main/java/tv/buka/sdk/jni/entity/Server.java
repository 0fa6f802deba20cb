/*
 * Holds a server ip and four ports (port, publish, play and speed), and implements Parcelable so
 * Android can pack it into a Parcel and rebuild it. writeToParcel writes ip then the four ports in
 * a fixed order, and CREATOR reads them back in that same order.
 */
package tv.buka.sdk.jni.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Server implements Parcelable{

	private String ip;
	
	private int port;
	
	private int publishPort;
	
	private int playPort;

	private int speedPort;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getPublishPort() {
		return publishPort;
	}

	public void setPublishPort(int publishPort) {
		this.publishPort = publishPort;
	}

	public int getPlayPort() {
		return playPort;
	}

	public void setPlayPort(int playPort) {
		this.playPort = playPort;
	}

	public int getSpeedPort() {
		return speedPort;
	}

	public void setSpeedPort(int speedPort) {
		this.speedPort = speedPort;
	}

	@Override
	public int describeContents() {
		// 0 means the parcel holds no special objects such as file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A Parcel is read back in sequence with no field names, so this order must match
		// createFromParcel exactly; changing one side alone shifts every later value.
		dest.writeString(ip);
		dest.writeInt(port);
        dest.writeInt(publishPort);
        dest.writeInt(playPort);
        dest.writeInt(speedPort);
	}

	/**
	 * Android finds this rebuild factory by the field name CREATOR, so it must stay public, static
	 * and final.
	 */
	public static final Creator<Server> CREATOR = new Creator<Server>() {
	    @Override
	    public Server createFromParcel(Parcel source) {
	    	Server server = new Server();
	    	server.ip = source.readString();
	    	server.port = source.readInt();
	    	server.publishPort = source.readInt();
	    	server.playPort = source.readInt();
	    	server.speedPort = source.readInt();
	        return server;
	    }

		@Override
		public Server[] newArray(int size) {
			// Returns an array of nulls of the given size, which Parcel fills when unpacking
			// arrays of Server.
			return new Server[size];
		}

	};
}
