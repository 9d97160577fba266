/*
 * Unchecked exception that only passes its message to RuntimeException.
 */
package com.vellenex.visonicalerts.data.datamanager;

public class UnsupportedServerException
  extends RuntimeException
{
  public UnsupportedServerException(String message)
  {
    super(message);
  }
}
