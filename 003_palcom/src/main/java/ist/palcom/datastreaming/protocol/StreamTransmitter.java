package ist.palcom.datastreaming.protocol;

import ist.palcom.datastreaming.connectors.Connector;
import ist.palcom.datastreaming.filters.SinkFilter;
import ist.palcom.datastreaming.qualitymanagement.QualityManager;
import ist.palcom.mal.Message;

/**
 * The StreamTransmitter. It sends an byte[] and disassembles it into messages.
 */
public class StreamTransmitter implements SinkFilter {

    private int maxMessageLength;
    private Connector connector;
    private QualityManager qualityManager;
    private boolean connected = false;
    //needed to distinguish different messages (out of order delivery)
    private int timeStamp;

    /**
     * Constructor of StreamTransmitter
     *
     * @param connector The Connector used for outgoing messages
     * @param maxMessageLength the maxPacketSize of a message
     */
    public StreamTransmitter(Connector connector, int maxMessageLength) {

        this.connector = connector;

        this.maxMessageLength = maxMessageLength;
        timeStamp = 0;
    }

    /**
     * This method is called by the filter before. It splits the incoming
     * frame into packets and sends them via the connector.
     *
     * @param frame
     */
    @Override
    public void apply(byte[] frame) {
        int bytesSend = 0;
        //responsible for sending a frame
        int maxPayloadSize = maxMessageLength - getHeaderLength(Integer.toString(timeStamp),
                                             Integer.toString(frame.length),
                                             Integer.toString(frame.length));
        System.out.println("FRAME SIZE: " + frame.length + " MAXMESSAGELENGTH: "
                    +maxMessageLength+" MAXPAYLOADSIZE: "+maxPayloadSize);
        while (bytesSend < frame.length) {
            byte[] information;
            if (maxPayloadSize < frame.length - bytesSend) {
                information = createPacket(frame, Integer.toString(frame.length), bytesSend, Integer.toString(maxPayloadSize),
                        Integer.toString(bytesSend), Integer.toString(timeStamp));
                bytesSend += maxPayloadSize;
            } else {
                //create the last Packet
                int remainingBytes = frame.length - bytesSend;
                information = createPacket(frame, Integer.toString(frame.length), bytesSend, Integer.toString(remainingBytes),
                        Integer.toString(bytesSend), Integer.toString(timeStamp));
                bytesSend += remainingBytes;
            }
            Message message = new Message(information);
            //send the packet
            connector.send(message);
            System.out.println("BYTESSEND: " + message.getTotalLength());
        }
        timeStamp++;

    }

    public void close() {
    }

    public void setQualityManager(QualityManager qualityManager) {
        this.qualityManager = qualityManager;
    }

    /**
     * This method creates a packet with the given information and the frameData
     * as payload.
     *
     * @param frameData The payload of a packet
     * @param frameLength the length of the frame
     * @param offset the offset where the dataoffset has to start
     * @param payloadLength the length of the payload
     * @param seqNum the offset of the payload within the frame
     * @param timeStamp the timeStamp of the frame
     * @return the packet containing header and payload
     */
    private byte[] createPacket(byte[] frameData, String frameLength, int offset,
            String payloadLength, String seqNum, String timeStamp) {

        byte[] packet = new byte[getHeaderLength(timeStamp, seqNum, frameLength)
                + Integer.parseInt(payloadLength)];

        // write the protocol header fields   
        int pos = 0;
        pos += writeStringToBuffer(timeStamp, packet, pos);
        pos += writeStringToBuffer(";", packet, pos);
        pos += writeStringToBuffer(frameLength, packet, pos);
        pos += writeStringToBuffer(";", packet, pos);
        pos += writeStringToBuffer(seqNum, packet, pos);
        pos += writeStringToBuffer(";", packet, pos);

        System.arraycopy(frameData, offset, packet, pos, Integer.parseInt(payloadLength));

        return packet;
    }

    /**
     * This mehtod returns the length that the StreamHeader will have
     *
     * @param timeStamp the timestamp as string
     * @param seqNum the sequence number as string
     * @param frameLength the frame length as string
     * @return int the overall length of the header
     */
    private int getHeaderLength(String timeStamp, String seqNum,
            String frameLength) {
        int length = 0;
        length = length + timeStamp.length();
        length++;
        length = length + seqNum.length();
        length++;
        length = length + frameLength.length();
        length++;

        return length;
    }

    /**
     * This method is another approach of coupling the StreamHeader information
     * with the payload. It writes a string into the packet buffer.
     *
     * @param string the string containing the information
     * @param buffer the buffer to write into
     * @param offset the offset to write the information
     * @return int the number of bytes written
     */
    private int writeStringToBuffer(String string, byte[] buffer, int offset) {
        byte[] bytes = string.getBytes();
        return writeBytesToBuffer(bytes, buffer, offset);
    }

    /**
     * This mehtod writes the information to the given byte buffer and writes it
     * with a given offset.
     *
     * @param bytes the bytes that contain the information
     * @param buffer the buffer that is written into
     * @param offset the offset to start writing
     * @return int the number of bytes written
     */
    private int writeBytesToBuffer(byte[] bytes, byte[] buffer, int offset) {
        System.arraycopy(bytes, 0, buffer, offset, bytes.length);
        return bytes.length;
    }
}
