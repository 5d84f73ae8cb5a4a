package com.dranetor.client.logic;

import com.dranetor.sdk.exception.SDKException;

/**
 * Logical functions related to 
 * authentication methods
 *
 */
public interface IAuthenticationLogic
{
  
  /**
   * Gets the list of supported authentication methods
   * 
   * @return authentication
   */
  AuthenticationLogic.AuthType[] getAuthList() throws SDKException;

}
