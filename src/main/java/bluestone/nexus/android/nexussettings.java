/*
 * Holds the app's session-wide state: the HandshakeResponse, LoginResponse, EmployeesResponse and
 * InfoItemResponse objects, the current session, employee, trade show and user email, and a few
 * flags. Other screens reach it through MainApp.getSettings, as frmLeadInfo does to read the lead
 * qualifiers from the login response.
 */
package bluestone.nexus.android;

public class nexussettings {


	private HandshakeResponse hsr;
	private LoginResponse lgr;
	private EmployeesResponse emr;
	private InfoItemResponse ifr;
	
	private String currentSession;
	private int currentEmployee;
	private int currentTradeShow;
	private String currentUserEmail;
	
	/**
	 * Returned by the getter until setCurrentEmployeeName is called.
	 */
	private String currentEmployeeName = "Not Found";
	
	/**
	 * A boxed Boolean that starts as false.
	 */
	private Boolean fullSettings = false;
	
	private boolean useTestServer = false;
	
	/**
	 * Positions of the current employee and trade show in the settings screen's pickers.
	 */
	private int selectedEmp;
	private int selectedTrade;
	
	
	public nexussettings()
	{
		
	}

	public HandshakeResponse getHsr() {
		return hsr;
	}

	public void setHsr(HandshakeResponse hsr) {
		this.hsr = hsr;
	}

	public LoginResponse getLgr() {
		return lgr;
	}

	public void setLgr(LoginResponse lgr) {
		this.lgr = lgr;
	}

	public EmployeesResponse getEmr() {
		return emr;
	}

	public void setEmr(EmployeesResponse emr) {
		this.emr = emr;
	}
	
	public InfoItemResponse getIfr() {
		return ifr;
	}

	public void setIfr(InfoItemResponse ifr) {
		this.ifr = ifr;
	}
	
	public String getCurrentEmployeeName() {
		return currentEmployeeName;
	}

	public void setCurrentEmployeeName(String currentEmployeeName) {
		this.currentEmployeeName = currentEmployeeName;
	}
	
	public int getCurrentEmployee() {
		return currentEmployee;
	}

	public void setCurrentEmployee(int currentEmployee) {
		this.currentEmployee = currentEmployee;
	}

	public String getCurrentSession() {
		return currentSession;
	}

	public void setCurrentSession(String currentSession) {
		this.currentSession = currentSession;
	}

	public int getCurrentTradeShow() {
		return currentTradeShow;
	}

	public void setCurrentTradeShow(int currentTradeShow) {
		this.currentTradeShow = currentTradeShow;
	}
	
	public String getCurrentUserEmail() {
		return currentUserEmail;
	}

	public void setCurrentUserEmail(String currentUserEmail) {
		this.currentUserEmail = currentUserEmail;
	}
	
	/**
	 * Searches the login response's trade shows for the one whose tradeshowid equals
	 * currentTradeShow. It returns the first match, or null if none match. lgr must be set before
	 * this is called, because its tradeshows list is read directly. For example, with
	 * currentTradeShow 7 and ids 3, 7, 7, the second entry is returned.
	 */
	public tradeshow getCurrentTradeShowObject() {
		
		tradeshow result = null; 
				
		for (int i=0; i < this.lgr.tradeshows.size(); i++) {
			if (this.lgr.tradeshows.get(i).tradeshowid == this.currentTradeShow) {
				result = this.lgr.tradeshows.get(i);
				break;
			}
		}
		
		return result;		
	}

	public Boolean getFullSettings() {
		return fullSettings;
	}

	public void setFullSettings(Boolean fullSettings) {
		this.fullSettings = fullSettings;
	}

	public boolean isUseTestServer() {
		return useTestServer;
	}

	public void setUseTestServer(boolean b) {
		this.useTestServer = b;
	}

	public int getSelectedEmp() {
		return selectedEmp;
	}

	public void setSelectedEmp(int selectedEmp) {
		this.selectedEmp = selectedEmp;
	}

	public int getSelectedTrade() {
		return selectedTrade;
	}

	public void setSelectedTrade(int selectedTrade) {
		this.selectedTrade = selectedTrade;
	}

}
