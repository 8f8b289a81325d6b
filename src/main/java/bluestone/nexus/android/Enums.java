package bluestone.nexus.android;

public class Enums {

	public enum ErrorCodes {
		WS_ERR_SERVER_ERROR(1),
		WS_ERR_BAD_REQUEST(2),	
		WS_ERR_PROTOCOL_OBSOLETE(3),
		WS_ERR_INVALID_SESSION(4),
		WS_ERR_LOGIN_ERROR(5),
		WS_ERR_ACCOUNT_DISABLED(6),
		WS_ERR_NO_EXHIBITOR(7),
		WS_ERR_NO_TRADESHOW(8),
		WS_ERR_BAD_VISITORHASH(9),
		WS_ERR_BAD_VISITORCODE(10),
		WS_ERR_BAD_TRADESHOW(11),
		WS_ERR_SKIPPED_DOCUMENTS(12),
		WS_ERR_BAD_VISITOR_EMAIL(13),
		WS_ERR_VISITORS_LIMIT(14),
		WS_ERR_BAD_BC_IMAGE(15),
		WS_ERR_BAD_LEAD(16),
		WS_ERR_OTHER(100),
		WS_ERR_FILE_NOT_FOUND(101);
		
		private int intValue;
	    private static java.util.HashMap<Integer, ErrorCodes> mappings;
	    private static java.util.HashMap<Integer, ErrorCodes> getMappings() {
	    	if (mappings == null) {
	    		synchronized (ErrorCodes.class) {
	    			if (mappings == null) {
	    				mappings = new java.util.HashMap<Integer, ErrorCodes>();
	    			}
	    		}
	    	}
	    	return mappings;
	    }
	    
		private ErrorCodes(int value) {
	    	intValue = value;
	    	getMappings().put(value, this);
	        }
	    
	    public int getValue() { return intValue; }
	    
	    public static ErrorCodes forValue(int value) { 
	    	return getMappings().get(value); 
	}	

	}
	
	public enum Methods {
    
		WS_DO_HANDSHAKE(1),
		WS_DO_LOGIN(2),
		WS_DO_EMPLOYEES(3),
		WS_DO_GET_DOCUMENTS(4),
		WS_DO_SEND_DOCUMENTS(5),
		WS_DO_IDENTIFY_VISITOR(6);
		
		private int intValue;
	    private static java.util.HashMap<Integer, Methods> mappings;
	    private static java.util.HashMap<Integer, Methods> getMappings() {
	    	if (mappings == null) {
	    		synchronized (Methods.class) {
	    			if (mappings == null) {
	    				mappings = new java.util.HashMap<Integer, Methods>();
	    			}
	    		}
	    	}
	    	return mappings;
	    }
	    
		private Methods(int value) {
	    	intValue = value;
	    	getMappings().put(value, this);
	        }
	    
	    public int getValue() { return intValue; }
	    
	    public static Methods forValue(int value) { 
	    	return getMappings().get(value); 
	}	

	}
	
	public enum DeviceTypes {
			
			WS_DEVICE_PC(1),
			WS_DEVICE_IPHONE(2),
			WS_DEVICE_IPOD(3),
			WS_DEVICE_IPAD(4),
			WS_DEVICE_BLACKBERRY(5),
			WS_DEVICE_ANDROID(6);
					
			private int intValue;
		    private static java.util.HashMap<Integer, DeviceTypes> mappings;
		    private static java.util.HashMap<Integer, DeviceTypes> getMappings() {
		    	if (mappings == null) {
		    		synchronized (DeviceTypes.class) {
		    			if (mappings == null) {
		    				mappings = new java.util.HashMap<Integer, DeviceTypes>();
		    			}
		    		}
		    	}
		    	return mappings;
		    }
		    
			private DeviceTypes(int value) {
		    	intValue = value;
		    	getMappings().put(value, this);
		        }
		    
		    public int getValue() { return intValue; }
		    
		    public static DeviceTypes forValue(int value) { 
		    	return getMappings().get(value); 
		}	
	
		}
	
	public enum Roles {
		WS_ROLE_ADMIN(1),
		WS_ROLE_MANAGER(2),
		WS_ROLE_SALESPERSON(3);
				
		private int intValue;
	    private static java.util.HashMap<Integer, Roles> mappings;
	    private static java.util.HashMap<Integer, Roles> getMappings() {
	    	if (mappings == null) {
	    		synchronized (Roles.class) {
	    			if (mappings == null) {
	    				mappings = new java.util.HashMap<Integer, Roles>();
	    			}
	    		}
	    	}
	    	return mappings;
	    }
	    
		private Roles(int value) {
	    	intValue = value;
	    	getMappings().put(value, this);
	        }
	    
	    public int getValue() { return intValue; }
	    
	    public static Roles forValue(int value) { 
	    	return getMappings().get(value); 
	}	

	}
	
	public final static int BC_ERR_FILE_TOO_BIG_PHP = 1;
	public final static int BC_ERR_FILE_TOO_BIG_HTML = 2;
	public final static int BC_ERR_PARTIAL_UPLOAD = 3;
	public final static int BC_ERR_NO_FILE_UPLOADED = 6;
	public final static int BC_ERR_FAILED_WRITE_TO_DISK = 7;
	
	
	public final static int LEAD_IDENTIFICATION_EMAIL_BC = 0;
	public final static int LEAD_IDENTIFICATION_QRCODE = 1;
	
}
