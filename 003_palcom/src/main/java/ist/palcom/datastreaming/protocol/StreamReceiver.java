package ist.palcom.datastreaming.protocol;

import ist.palcom.datastreaming.filters.Filter;
import ist.palcom.datastreaming.filters.ProducerThread;
import ist.palcom.datastreaming.filters.Product;
import ist.palcom.mal.Message;
import ist.palcom.mal.MessageEvent;

/**
 *
 * This is the implementation of a Streaming receiver. It receives Messages and
 * assembles them to a complete frame. Currently, it is tightly coupled to the
 * StreamTransmitter.
 */
public class StreamReceiver extends ProducerThread {

    private int frameRate = 30;
    //needed to track the frames that can arrive out of order
    int seqNum, timeStamp = -1, frameLength, bytesReceived = 0;
    byte[] frame;

    /**
     * The constructor for the stream receiver
     *
     * @param nextFilter the filter that receives the assembled frames
     */
    public StreamReceiver(Filter nextFilter) {
        super(nextFilter);
    }

    @Override
    public void run() {
        System.out.println("RECEIVER IS RUNNING");
        while (true) {
            //wait for a new Packet to arrive
            MessageEvent event = (MessageEvent) waitEvent();
            Message message = event.getMessage();
            System.out.println("Message received");
            System.out.println("  Total length " + message.getTotalLength());

            // parse the data
            if (parseInformation(message) && bytesReceived == frameLength) {
                nextFilter.apply(frame);
            }

        }
    }

    @Override
    public Product[] getProducts() {
        return null;
    }

    @Override
    public void setProduct(Product product) {
        
    }

    @Override
    public void setFrameRate(int frameRate) {

    }

    /**
     * This mehtod parses the payload of a packet. As the StreamTransmitter
     * implements its own header, which is tightly integrated with the
     * payload, the header information is stored on the beginning of
     * the byte sequence each message contains.
     *
     * @param message the incoming message that contains a payload.
     * @return whether the message added to the current frame
     */
    private boolean parseInformation(Message message) {
        byte[] receivedData = new byte[message.getTotalLength()];
        message.write(receivedData, 0);
        String timeStamp = "";
        int offset = (message.getTotalLength() - message.getDataLength());
        int i = offset;
        //this loop parses the first integer, the timestamp
        for (; i < message.getTotalLength(); i++) {
            char current = (char) receivedData[i];
            // reads messages until the delimiter is found
            if (current == ';') {
                break;
            } else {
                timeStamp = timeStamp + current;
            }
        }
        System.out.println(timeStamp);
        String frameLength = "";
        int j = i + 1;
        //this loop parses the second integer, the framesize
        for (; j < message.getTotalLength(); j++) {
            char current = (char) receivedData[j];
            //reads messages until the delimiter is found
            if (current == ';') {
                break;
            } else {
                frameLength = frameLength + current;
            }
        }
        System.out.println(frameLength);
        String seqNum = "";
        int h = j + 1;
        //this loop parses the third integer, the seqNum
        for (; h < message.getTotalLength(); h++) {
            char current = (char) receivedData[h];
            //reads messages until the delimiter is found
            if (current == ';') {
                break;
            } else {
                seqNum = seqNum + current;
            }
        }
        System.out.println(seqNum);
        //parsed the timeStamp
        int presentTimeStamp;
        int parsedFrameLength;
        int parsedSeqNum;
        try {
            presentTimeStamp = Integer.parseInt(timeStamp);
            parsedFrameLength = Integer.parseInt(frameLength);
            parsedSeqNum = Integer.parseInt(seqNum);
        } catch (NumberFormatException e) {
            System.out.println("MALFORMED STREAM HEADER");
            return false;
        }
        int streamHeaderLength = h + 1 - offset;
        int streamPayloadLength = message.getDataLength() - streamHeaderLength;
        if (!fitsFrame(parsedFrameLength, parsedSeqNum, streamPayloadLength,
                h + 1, receivedData.length)) {
            System.out.println("MALFORMED STREAM HEADER");
            return false;
        }

        if (presentTimeStamp > this.timeStamp) {

            this.frameLength = parsedFrameLength;
            this.seqNum = parsedSeqNum;

            bytesReceived = 0;
            //create a new frame
            frame = new byte[this.frameLength];

            this.timeStamp = presentTimeStamp;

            //one copy 
            System.arraycopy(receivedData, h + 1, frame, this.seqNum, streamPayloadLength);
            bytesReceived += streamPayloadLength;

            System.out.println("BYTES RECEIVED: " + bytesReceived + " PAYLOAD: "
                    + streamPayloadLength + " HEADER: " + streamHeaderLength);
        } else if (presentTimeStamp == this.timeStamp) {

            if (frame == null || parsedFrameLength != frame.length) {
                System.out.println("MALFORMED STREAM HEADER");
                return false;
            }
            this.frameLength = parsedFrameLength;
            this.seqNum = parsedSeqNum;

            //one copy    
            System.arraycopy(receivedData, h + 1, frame, this.seqNum, streamPayloadLength);
            bytesReceived += streamPayloadLength;

            System.out.println("BYTES RECEIVED: " + bytesReceived + " PAYLOAD: "
                    + streamPayloadLength + " HEADER: " + streamHeaderLength);
        }
        return presentTimeStamp == this.timeStamp;
    }

    /**
     * Checks that a payload described by a stream header lies within both the
     * received message and the frame it belongs to.
     */
    private boolean fitsFrame(int frameLength, int seqNum, int payloadLength,
            int dataStart, int dataLength) {
        return frameLength >= 0 && seqNum >= 0 && payloadLength >= 0
                && dataStart >= 0
                && seqNum <= frameLength - payloadLength
                && dataStart <= dataLength - payloadLength;
    }
}
