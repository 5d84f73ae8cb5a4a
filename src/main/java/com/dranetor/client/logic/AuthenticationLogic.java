/*
 * Lazily creates one shared instance through the synchronized getInstance. getAuthList asks the
 * session manager for the installed authentication IDs and pairs each ID with the display name the
 * manager reports for it.
 */
package com.dranetor.client.logic;

import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.framework.CrystalEnterprise;
import com.dranetor.sdk.framework.ISessionMgr;

/**
 * A singleton class for logical functions related to 
 * authentication methods
 *
 */
public class AuthenticationLogic implements IAuthenticationLogic
{
  private static IAuthenticationLogic instance = null;
  
  /**
   * Private, so instances come only from getInstance.
   */
  private AuthenticationLogic()
  {
  }
  
  /**
   * 
   * @return instance
   */
  public static synchronized IAuthenticationLogic getInstance()
  {
    // Because the method is synchronized, two threads cannot both see null and create separate
    // instances.
    if(instance == null)
    {
      instance = new AuthenticationLogic();
    }
    
    return instance;
  }
  
  /**
   * Gets the list of supported authentication methods
   * 
   * @return authentication
   */
  public AuthenticationLogic.AuthType[] getAuthList() throws SDKException
  {
    ISessionMgr sessionMgr = CrystalEnterprise.getSessionMgr();
    String[] authIds = sessionMgr.getInstalledAuthIDs();
    // The array has one entry per installed ID, in the same order, so no installed IDs gives an
    // empty array.
    AuthenticationLogic.AuthType[] authTypes = new AuthenticationLogic.AuthType[authIds.length];
    for(int i = 0;i < authIds.length;i++) 
    {
      authTypes[i] = new AuthenticationLogic.AuthType(sessionMgr.nameFromProgID(authIds[i]),authIds[i]);
    }
    
    return authTypes;
  }

  public static class AuthType
  {
    private String m_name;
    private String m_progId;

    AuthType(String name,String progId)
    {
      m_name = name;
      m_progId = progId;
    }

    public String getName()
    {
      return m_name;
    }

    public String getProgId()
    {
      return m_progId;
    }
  }
}
