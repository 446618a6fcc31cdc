package ffcs.protocol.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * 短消息管理类接口
 */
public interface SmService extends Remote {
    /**
     * 短消息提交
     * 
     * @param msg
     *            短消息
     * @return 消息ID
     * @throws RemoteException
     */
    public int submit(SmMessage msg) throws RemoteException;

    /**
     * 接收状态报告
     * 
     * @param receipt
     *            状态报告
     * @return 报告ID
     * @throws RemoteException
     */
    public int receipt(MsgReceipt receipt) throws RemoteException;

    /**
     * @return 状态报告
     * @throws RemoteException
     */
    public MsgReceipt[] fetchReceipt(int maxCount) throws RemoteException;
}
