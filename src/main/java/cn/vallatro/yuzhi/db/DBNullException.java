/*
 * Checked exception thrown by both managers' isDBNullException when a row object or one of its
 * fields is null.
 */
package cn.vallatro.yuzhi.db;

public class DBNullException extends Exception
{
  
  private static final long serialVersionUID = 1L;

  public DBNullException(){
  }

  public DBNullException(String detailMessage, Throwable throwable){
    super(detailMessage, throwable);
  }

  public DBNullException(String detailMessage){
    super(detailMessage);
  }

  public DBNullException(Throwable throwable){
    super(throwable);
  }
}
