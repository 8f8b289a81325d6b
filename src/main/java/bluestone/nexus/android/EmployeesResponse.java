package bluestone.nexus.android;

import java.util.ArrayList;

public class EmployeesResponse  extends NexusResponse{
	
	public ArrayList<employee> employees;

}
