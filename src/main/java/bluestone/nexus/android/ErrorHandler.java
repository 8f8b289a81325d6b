package bluestone.nexus.android;

import android.content.Context;

public class ErrorHandler {

	public String GetProtocolErrorMessage(int ErrorCode,Context ctx) {
		String Result = ctx.getString(R.string.WS_ERR_OTHER);
		
		switch (ErrorCode) {
		case 1: //WS_ERR_SERVER_ERROR
			Result = ctx.getString(R.string.WS_ERR_SERVER_ERROR);
			break;
		case 2: //WS_ERR_BAD_REQUEST
			Result = ctx.getString(R.string.WS_ERR_BAD_REQUEST);
			break;
		case 3: //WS_ERR_PROTOCOL_OBSOLETE
			Result = ctx.getString(R.string.WS_ERR_PROTOCOL_OBSOLETE);
			break;
		case 4: //WS_ERR_INVALID_SESSION
			Result = ctx.getString(R.string.WS_ERR_INVALID_SESSION);
			break;
		case 5: //WS_ERR_LOGIN_ERROR
			Result = ctx.getString(R.string.WS_ERR_LOGIN_ERROR);
			break;
		case 6: //WS_ERR_ACCOUNT_DISABLED
			Result = ctx.getString(R.string.WS_ERR_ACCOUNT_DISABLED);
			break;
		case 7: //WS_ERR_NO_EXHIBITOR
			Result = ctx.getString(R.string.WS_ERR_NO_EXHIBITOR);
			break;
		case 8: //WS_ERR_NO_TRADESHOW
			Result = ctx.getString(R.string.WS_ERR_NO_TRADESHOW);
			break;
		case 9: //WS_ERR_BAD_VISITORHASH
			Result = ctx.getString(R.string.WS_ERR_BAD_VISITORHASH);
			break;
		case 10: //WS_ERR_BAD_VISITORCODE
			Result = ctx.getString(R.string.WS_ERR_BAD_VISITORCODE);
			break;
		case 11: //WS_ERR_BAD_TRADESHOW
			Result = ctx.getString(R.string.WS_ERR_BAD_TRADESHOW);
			break;
		case 12: //WS_ERR_SKIPPED_DOCUMENTS
			Result = ctx.getString(R.string.WS_ERR_SKIPPED_DOCUMENTS);
			break;
		case 13: //WS_ERR_BAD_VISITOR_EMAIL	
			Result = ctx.getString(R.string.WS_ERR_BAD_VISITOR_EMAIL);
			break;
		case 100: //WS_ERR_OTHER
			Result = ctx.getString(R.string.WS_ERR_OTHER);
			break;
		case 101: //WS_ERR_FILE_NOT_FOUND
			Result = ctx.getString(R.string.WS_ERR_FILE_NOT_FOUND);
			break;
		case 102: //WS_ERR_NO_EMPLOYEES
			Result = ctx.getString(R.string.WS_ERR_NO_EMPLOYEES);
			break;
		case 103: //WS_ERR_NO_DOCS
			Result = ctx.getString(R.string.WS_ERR_NO_DOCS);
			break;
		case 104: //ERROR_NO_NETWORK
			Result = ctx.getString(R.string.ERROR_NO_NETWORK);
			break;
		default:
			Result = ctx.getString(R.string.ErrorUndefined);
			break;
		}
		
		return Result;
	}
	
}
