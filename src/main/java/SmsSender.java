import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/*
 * Sends a text message to the configured address on a separate thread.
 * Status of this is:
 * Not active = 0, Active = 1, completed = 2, Error = 3
 */
 
 
public final class SmsSender extends Thread {

    public int                  status;
    
    private String              address;
    private String              message;
    private boolean             cancelled                 = false;

    public SmsSender() {
        status  = 0; // Not active
    }

    public final void configure(String address, String message) {
        // Both arguments must be non-null, as trim is called on them. Clears status and any
        // earlier cancel.
        this.address        = address.trim();
        this.message        = message.trim();
        status              = 0;
        cancelled           = false;
    }

    public final void run() {
        try {
            status          = 1;
            MessageConnection conn = null;
            try {
                String  url = "sms://" + address;
                
                System.out.println("url:"+url+"   message:"+message);                
                // the connector is driven by url
                conn        = (MessageConnection) Connector.open(url,Connector.WRITE,true);
                // build the text message with the configured payload
                TextMessage myMessage = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
                myMessage.setPayloadText(message);
                // send message to recipient
                if (!cancelled) 
                    conn.send(myMessage);

                // Cancel is checked only before sending; a run cancelled by then ends at status 0,
                // not 2.
                status  = cancelled ? 0 : 2;
            } catch (Exception ex) {
                // Any failure from open, message creation or send ends here as status 3.
                status  = 3;
                System.out.println(ex.toString());
            } finally {
                try {
                    // Closing in finally releases the connection whether the send worked, failed
                    // or was skipped.
                    if (conn != null) conn.close();
                } catch (Exception ex) {
                    System.out.println(ex.toString());
                }
            }
        } catch (Exception e) { ; }
    }

    /**
     * This only takes effect if set before the check ahead of send; it does not interrupt an open
     * or a send in progress.
     */
    public final void cancel() { cancelled=true; }
    

}
