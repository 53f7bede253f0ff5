package com.gallalix.rw;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Drives a card reader through the given streams, and a server through its own socket, to write
 * one card.
 */
public class BlueRW {

    /**
     * These three are used for each server exchange after connectSocket returns 0. closeSocket is
     * called after every exchange.
     */
    private Socket socket = null;
    private OutputStream outStream = null;
    private InputStream inStream = null;

    /**
     * Runs one card write: an opening reader step, two reads, a branch chosen by the card's type
     * byte, then a closing reader step. It returns 0 on success and -2 whenever a reader helper
     * reports -2. It returns -1 on an exception outside the step handlers, and otherwise a
     * positive code for the step that failed. myReadCard is overwritten by every step, so each
     * value must be taken from it before the next command.
     */
    public int writeRfCard(InputStream is, OutputStream os, ReadCard myReadCard, WriCard myWriCard) {
        int i = 0;
        int j = 0;
        int k = 0;
        int l = 0;
        byte[] senddata = new byte[512];
        byte[] bydata = new byte[512];
        byte[] byServer = new byte[512];
        byte[] tempbyte = new byte[512];
        String strFW = "";
        String strSendServer = "";
        String strRadom = "";
        String strServer = "";
        String strParm[] = new String[50];
        String strTemp1 = "";
        String strTemp2 = "";
        String strMone = "";
        Long tmpLong1, tmpLong2, tmpLong3, tmpLong4;
        int nRet = -1;
        try {
            try {
                // The opening step must succeed before any card command is sent. Failure or an
                // exception gives 29.
                bydata = new byte[]{0x01, 0x02, 0x03};
                os.write(bydata, 0, bydata.length);
                nRet = getReadPowerData(is, os, myReadCard);
                if (nRet != 0)
                    return 29;
            } catch (Exception e) {
                return 29;
            }

            try {
                bydata = new byte[]{0x01, 0x18, 0x19};
                os.write(bydata, 0, bydata.length);
                nRet = getReadFWData(is, os, myReadCard);
                if (nRet != 0) {
                    // At every step, -2 from the reader helpers is passed straight up. Other
                    // failures give that step's own code.
                    if (nRet == -2)
                        return -2;
                    return 1;
                }
            } catch (Exception e) {
                return 1;
            }

            senddata = rwSendData("00a40000023f01");
            try {
                os.write(senddata, 0, senddata.length);
                nRet = getReadData(is, os, myReadCard);
                if (nRet != 0) {
                    if (nRet == -2)
                        return -2;
                    return 2;
                }
            } catch (Exception e) {
                return 2;
            }
            senddata = rwSendData("00a40000020021");
            try {
                os.write(senddata, 0, senddata.length);
                nRet = getReadData(is, os, myReadCard);
                if (nRet != 0) {
                    if (nRet == -2)
                        return -2;
                    return 3;
                }
            } catch (Exception e) {
                return 3;
            }
            senddata = rwSendData("00b0000c08");
            try {
                os.write(senddata, 0, senddata.length);
                nRet = getReadData(is, os, myReadCard);
                if (nRet != 0) {
                    if (nRet == -2)
                        return -2;
                    return 4;
                }
            } catch (Exception e) {
                return 4;
            }
            // The hex reply string drops 8 leading and 6 trailing characters, matching the 4
            // leading and 3 trailing bytes skipped in byRecv. The result is reused as the first
            // field of the 683002 request.
            strFW = myReadCard.strRecv.substring(8, myReadCard.strRecv.length() - 6);
            senddata = rwSendData("00b0000b01");
            try {
                os.write(senddata, 0, senddata.length);
                nRet = getReadData(is, os, myReadCard);
                if (nRet != 0) {
                    if (nRet == -2)
                        return -2;
                    return 4;
                }
            } catch (Exception e) {
                return 4;
            }
            // The data byte of the one-byte read picks the flow. 0x22 takes the server-driven path
            // below, the listed values take the second path, and anything else returns 5.
            if (myReadCard.byRecv[4] == 0x22) {
                int nType = 1;
                // nType records which read succeeded: 1 for this one, 0 when the fallback was
                // needed. It becomes the first field of the 683001 request.
                senddata = rwSendData("805c000204");
                try {
                    os.write(senddata, 0, senddata.length);
                    nRet = getReadData(is, os, myReadCard);
                    if (nRet != 0) {
                        if (nRet == -2)
                            return -2;

                        // This fallback read runs only when the read above fails with something
                        // other than -2. Only its own failure ends the method.
                        senddata = rwSendData("00b2011404");
                        try {
                            os.write(senddata, 0, senddata.length);
                            nRet = getReadData(is, os, myReadCard);
                            if (nRet != 0) {
                                if (nRet == -2)
                                    return -2;
                                return 6;
                            }
                        } catch (Exception e) {
                            return 6;
                        }
                        nType = 0;
                    }
                } catch (Exception e) {
                    return 6;
                }
                // The method continues only when the four data bytes of the last reply are all
                // zero. That reply comes from whichever of the two reads above succeeded.
                if (myReadCard.byRecv[4] != 0 || myReadCard.byRecv[5] != 0 || myReadCard.byRecv[6] != 0 || myReadCard.byRecv[7] != 0) {
                    return 7;
                } else {
                    //通过网络到服务器查
                    try {
                        nRet = connectSocket(getIP(myWriCard.serverIP));
                        if (nRet != 0)
                            return 8;
                    } catch (Exception e) {
                        return 8;
                    }
                    byServer = new byte[512];
                    // buyCount is sent modulo 256, so 300 goes out as 44.
                    strSendServer = String.valueOf(nType) + "|" + myWriCard.cardNum + "|" + (myWriCard.buyCount % 256) + "|" + myWriCard.cardType + "|" + myWriCard.wriParm;
                    // Request frame: "6830", a two-digit function code, the payload length as four
                    // zero-padded digits, the payload, then "AA16". An 11-character payload is
                    // preceded by "6830010011". The length counts characters, so it equals the
                    // sent byte count only while the payload is single-byte in the default
                    // charset.
                    strSendServer = "683001" + addZeroForNum(String.valueOf(strSendServer.length()), 4) + strSendServer + "AA16";
                    byServer = strSendServer.getBytes();
                    try {
                        outStream.write(byServer, 0, byServer.length);
                        if (!socket.isClosed()) {
                            byte[] inBuff = new byte[1024];
                            // One read of up to 1024 bytes is taken as the whole reply. Nothing
                            // further is read.
                            int inLen = inStream.read(inBuff);
                            if (inLen <= 0) {
                                closeSocket();
                                return 9;
                            }
                            strServer = new String(inBuff);
                            // This keeps the first inLen characters of the decoded buffer.
                            strServer = String.copyValueOf(strServer.toCharArray(), 0, inLen);
                            // The reply must contain the matching answer code and a ';'. Their
                            // positions are not checked.
                            if (!strServer.contains("683081") || !strServer.contains(";")) {
                                closeSocket();
                                return 9;
                            }
                            // This drops the first 10 and last 6 characters. A reply shorter than
                            // 16 characters throws, and the method returns 9.
                            strServer = strServer.substring(10, strServer.length() - 6);
                            // Each '|'-separated field is one card command, sent in order below.
                            strParm = strServer.split("\\|");
                        }
                    } catch (Exception e) {
                        closeSocket();
                        return 9;
                    }
                    // Each server exchange opens its own connection and closes it before the next
                    // card command, so every server step reconnects.
                    closeSocket();
                    //取随机数
                    senddata = rwSendData("0084000008");
                    try {
                        os.write(senddata, 0, senddata.length);
                        nRet = getReadData(is, os, myReadCard);
                        if (nRet != 0) {
                            if (nRet == -2)
                                return -2;
                            return 10;
                        }
                    } catch (Exception e) {
                        return 10;
                    }
                    strRadom = myReadCard.strRecv.substring(8, myReadCard.strRecv.length() - 6);
                    //连服务器
                    try {
                        nRet = connectSocket(getIP(myWriCard.serverIP));
                        if (nRet != 0)
                            return 8;
                    } catch (Exception e) {
                        return 8;
                    }
                    byServer = new byte[512];
                    strSendServer = strFW + "|" + strRadom + "|" + myWriCard.cardType + "|;";
                    strSendServer = "683002" + addZeroForNum(String.valueOf(strSendServer.length()), 4) + strSendServer + "AA16";
                    byServer = strSendServer.getBytes();
                    try {
                        outStream.write(byServer, 0, byServer.length);
                        if (!socket.isClosed()) {
                            byte[] inBuff = new byte[1024];
                            int inLen = inStream.read(inBuff);
                            if (inLen <= 0) {
                                closeSocket();
                                return 11;
                            }
                            strServer = new String(inBuff);
                            strServer = String.copyValueOf(strServer.toCharArray(), 0, inLen);
                            if (!strServer.contains("683082") || !strServer.contains(";")) {
                                closeSocket();
                                return 11;
                            }
                            strRadom = strServer.substring(10, strServer.length() - 6);
                        }
                    } catch (Exception e) {
                        closeSocket();
                        return 11;
                    }
                    closeSocket();

                    //发送服务器返回的指令
                    senddata = rwSendData(strRadom);
                    try {
                        os.write(senddata, 0, senddata.length);
                        nRet = getReadData(is, os, myReadCard);
                        if (nRet != 0) {
                            if (nRet == -2)
                                return -2;
                            closeSocket();
                            return 12;
                        }
                    } catch (Exception e) {
                        return 12;
                    }

                    //逐条发送服务器返回的写卡指令
                    nRet = 0;
                    // Commands go out in the server's order, and the loop stops at the first
                    // failure. -2 from the reader is kept; any other failure becomes 13.
                    for (int n = 0; n < strParm.length; n++) {
                        senddata = rwSendData(strParm[n]);
                        try {
                            os.write(senddata, 0, senddata.length);
                            nRet = getReadData(is, os, myReadCard);
                            if (nRet != 0) {
                                if (nRet == -2)
                                    nRet = -2;
                                else
                                    nRet = -1;
                                break;
                            }
                        } catch (Exception e) {
                            nRet = -1;
                            break;
                        }
                    }
                    if (nRet == -1)
                        return 13; // 写卡失败
                    else if (nRet == -2)
                        return -2;

                    // checkBadParm is optional. When present, it needs four decimal fields, each
                    // written as one byte. A non-number throws, and the method returns -1.
                    if (myWriCard.checkBadParm != null && myWriCard.checkBadParm.length() > 0) {
                        strParm = myWriCard.checkBadParm.split("\\|");
                        strRadom = "00D688200CAA550000" + Hex.intToHexString(Integer.valueOf(strParm[0])) + "0000" + Hex.intToHexString(Integer.valueOf(strParm[1])) +
                                "0000" + Hex.intToHexString(Integer.valueOf(strParm[2])) + Hex.intToHexString(Integer.valueOf(strParm[3]));
                        senddata = rwSendData(strRadom);
                        try {
                            os.write(senddata, 0, senddata.length);
                            nRet = getReadData(is, os, myReadCard);
                            if (nRet != 0) {
                                if (nRet == -2)
                                    return -2;
                                return 21;
                            }
                        } catch (Exception e) {
                            return 21;
                        }
                    }

                    nType = 1;
                    // The same read as before the server exchange decides which charge path
                    // follows. A failure other than -2 selects the 683004 path instead of ending
                    // the method.
                    senddata = rwSendData("805c000204");
                    try {
                        os.write(senddata, 0, senddata.length);
                        nRet = getReadData(is, os, myReadCard);
                        if (nRet != 0) {
                            if (nRet == -2)
                                return -2;
                            nType = 0;
                        }
                    } catch (Exception e) {
                        return 14;
                    }

                    if (nType == 1) {
                        senddata = rwSendData("0020000403793146");
                        try {
                            os.write(senddata, 0, senddata.length);
                            nRet = getReadData(is, os, myReadCard);
                            if (nRet != 0) {
                                if (nRet == -2)
                                    return -2;
                                return 15;
                            }
                        } catch (Exception e) {
                            return 15;
                        }
                        // amount is split into three big-endian bytes: 70000 is 1×65536 + 17×256 +
                        // 112, giving 1, 17 and 112. Bits above the low 24 are dropped.
                        tmpLong1 = myWriCard.amount / 256L / 256L % 256L;
                        tmpLong2 = myWriCard.amount / 256L % 256L;
                        tmpLong3 = myWriCard.amount % 256L;
                        strMone = Hex.longToHexString(tmpLong1) + Hex.longToHexString(tmpLong2) + Hex.longToHexString(tmpLong3);
                        senddata = rwSendData("805000020B01" + strMone + "00112233445566");
                        try {
                            os.write(senddata, 0, senddata.length);
                            nRet = getReadData(is, os, myReadCard);
                            if (nRet != 0) {
                                if (nRet == -2)
                                    return -2;
                                return 16;
                            }
                        } catch (Exception e) {
                            closeSocket();
                            return 16;
                        }
                        strRadom = myReadCard.strRecv.substring(8, myReadCard.strRecv.length() - 6);
                        //连服务器
                        try {
                            nRet = connectSocket(getIP(myWriCard.serverIP));
                            if (nRet != 0)
                                return 8;
                        } catch (Exception e) {
                            return 8;
                        }
                        byServer = new byte[512];
                        strSendServer = strRadom + "|" + myWriCard.cardNum + "|" + myWriCard.amount + "|" + (myWriCard.buyCount % 256) + "|" + myWriCard.cardType + "|;";
                        strSendServer = "683003" + addZeroForNum(String.valueOf(strSendServer.length()), 4) + strSendServer + "AA16";
                        byServer = strSendServer.getBytes();
                        try {
                            outStream.write(byServer, 0, byServer.length);
                            if (!socket.isClosed()) {
                                byte[] inBuff = new byte[1024];
                                int inLen = inStream.read(inBuff);
                                // Unlike the earlier exchanges, an empty reply is not an error
                                // here. strRadom then keeps the value taken from the card, and
                                // that is what gets sent below.
                                if (inLen > 0) {
                                    strServer = new String(inBuff);
                                    strServer = String.copyValueOf(strServer.toCharArray(), 0, inLen);
                                    if (!strServer.contains("683083") || !strServer.contains(";")) {
                                        closeSocket();
                                        return 17;
                                    }
                                    strRadom = strServer.substring(10, strServer.length() - 6);
                                }
                            }
                        } catch (Exception e) {
                            closeSocket();
                            return 17;
                        }
                        closeSocket();
                    } else {
                        senddata = rwSendData("00a4000002" + "0002");
                        try {
                            os.write(senddata, 0, senddata.length);
                            nRet = getReadData(is, os, myReadCard);
                            if (nRet != 0) {
                                if (nRet == -2)
                                    return -2;
                                return 18;
                            }
                        } catch (Exception e) {
                            return 18;
                        }
                        senddata = rwSendData("00B2010404");
                        try {
                            os.write(senddata, 0, senddata.length);
                            nRet = getReadData(is, os, myReadCard);
                            if (nRet != 0) {
                                if (nRet == -2)
                                    return -2;
                                return 19;
                            }
                        } catch (Exception e) {
                            return 19;
                        }

                        strRadom = myReadCard.strRecv.substring(8, myReadCard.strRecv.length() - 6);
                        //连服务器
                        try {
                            nRet = connectSocket(getIP(myWriCard.serverIP));
                            if (nRet != 0)
                                return 8;
                        } catch (Exception e) {
                            return 8;
                        }
                        byServer = new byte[512];
                        strSendServer = strRadom + "|" + myWriCard.cardNum + "|" + myWriCard.amount + "|" + (myWriCard.buyCount % 256) + "|" + myWriCard.cardType + "|;";
                        strSendServer = "683004" + addZeroForNum(String.valueOf(strSendServer.length()), 4) + strSendServer + "AA16";
                        byServer = strSendServer.getBytes();
                        try {
                            outStream.write(byServer, 0, byServer.length);
                            if (!socket.isClosed()) {
                                byte[] inBuff = new byte[1024];
                                int inLen = inStream.read(inBuff);
                                if (inLen > 0) {
                                    strServer = new String(inBuff);
                                    strServer = String.copyValueOf(strServer.toCharArray(), 0, inLen);
                                    if (!strServer.contains("683084") || !strServer.contains(";")) {
                                        closeSocket();
                                        return 17;
                                    }
                                    strRadom = strServer.substring(10, strServer.length() - 6);
                                }
                            }
                        } catch (Exception e) {
                            closeSocket();
                            return 17;
                        }
                        closeSocket();
                    }

                    //发送服务器返回的指令
                    senddata = rwSendData(strRadom);
                    try {
                        os.write(senddata, 0, senddata.length);
                        nRet = getReadData(is, os, myReadCard);
                        if (nRet != 0) {
                            if (nRet == -2)
                                return -2;
                            return 20;
                        }
                    } catch (Exception e) {
                        return 20;
                    }
                }
            } else if (myReadCard.byRecv[4] == 0x03 || myReadCard.byRecv[4] == 0x05 || myReadCard.byRecv[4] == 0x08
                    || myReadCard.byRecv[4] == 0x0a || myReadCard.byRecv[4] == 0x07 || myReadCard.byRecv[4] == 0x09
                    || myReadCard.byRecv[4] == 0x0c) {
                //取随机数
                senddata = rwSendData("0084000008");
                try {
                    os.write(senddata, 0, senddata.length);
                    nRet = getReadData(is, os, myReadCard);
                    if (nRet != 0) {
                        if (nRet == -2)
                            return -2;
                        return 5;
                    }
                } catch (Exception e) {
                    return 5;
                }
                // The same framing is stripped as for strFW.
                strRadom = myReadCard.strRecv.substring(8, myReadCard.strRecv.length() - 6);
                //连服务器
                try {
                    nRet = connectSocket(getIP(myWriCard.serverIP));
                    // Return codes in this path reuse the numbers of the 0x22 path for different
                    // steps. A caller needs the card type to tell them apart.
                    if (nRet != 0)
                        return 6;
                } catch (Exception e) {
                    return 6;
                }
                byServer = new byte[512];
                // This path sends a fixed 1 as the third field, where the 0x22 path sends
                // cardType.
                strSendServer = strFW + "|" + strRadom + "|" + 1 + "|;";
                strSendServer = "683002" + addZeroForNum(String.valueOf(strSendServer.length()), 4) + strSendServer + "AA16";
                byServer = strSendServer.getBytes();
                try {
                    outStream.write(byServer, 0, byServer.length);
                    if (!socket.isClosed()) {
                        byte[] inBuff = new byte[1024];
                        int inLen = inStream.read(inBuff);
                        if (inLen <= 0) {
                            closeSocket();
                            return 7;
                        }
                        strServer = new String(inBuff);
                        strServer = String.copyValueOf(strServer.toCharArray(), 0, inLen);
                        if (!strServer.contains("683082") || !strServer.contains(";")) {
                            closeSocket();
                            return 7;
                        }
                        strRadom = strServer.substring(10, strServer.length() - 6);
                    }
                } catch (Exception e) {
                    closeSocket();
                    return 7;
                }
                closeSocket();
                senddata = rwSendData(strRadom);
                try {
                    os.write(senddata, 0, senddata.length);
                    nRet = getReadData(is, os, myReadCard);
                    if (nRet != 0) {
                        if (nRet == -2)
                            return -2;
                        closeSocket();
                        return 8;
                    }
                } catch (Exception e) {
                    return 8;
                }
                senddata = rwSendData("00a40000020021");
                try {
                    os.write(senddata, 0, senddata.length);
                    nRet = getReadData(is, os, myReadCard);
                    if (nRet != 0) {
                        if (nRet == -2)
                            return -2;
                        return 9;
                    }
                } catch (Exception e) {
                    return 9;
                }

                // cardType selects what is written after the common steps. An unlisted type
                // returns 5.
                if (myWriCard.cardType == 0x04) {
                    senddata = rwSendData("00d6000b0103");
                    try {
                        os.write(senddata, 0, senddata.length);
                        nRet = getReadData(is, os, myReadCard);
                        if (nRet != 0) {
                            if (nRet == -2)
                                return -2;

                            return 10;
                        }
                    } catch (Exception e) {
                        return 10;
                    }

                    //连服务器
                    try {
                        nRet = connectSocket(getIP(myWriCard.serverIP));
                        if (nRet != 0)
                            return 10;
                    } catch (Exception e) {
                        return 10;
                    }
                    byServer = new byte[512];
                    strSendServer = "1|0820014008|1|1|" + myWriCard.wriParm;
                    strSendServer = "683001" + addZeroForNum(String.valueOf(strSendServer.length()), 4) + strSendServer + "AA16";
                    byServer = strSendServer.getBytes();
                    try {
                        outStream.write(byServer, 0, byServer.length);
                        if (!socket.isClosed()) {
                            byte[] inBuff = new byte[1024];
                            int inLen = inStream.read(inBuff);
                            if (inLen <= 0) {
                                closeSocket();
                                return 11;
                            }
                            strServer = new String(inBuff);
                            strServer = String.copyValueOf(strServer.toCharArray(), 0, inLen);
                            if (!strServer.contains("683081") || !strServer.contains(";")) {
                                closeSocket();
                                return 11;
                            }
                            strServer = strServer.substring(10, strServer.length() - 6);
                            strParm = strServer.split("\\|");
                        }
                    } catch (Exception e) {
                        closeSocket();
                        return 11;
                    }
                    closeSocket();

                    //逐条发送服务器返回的写卡指令
                    nRet = 0;
                    for (int n = 0; n < strParm.length; n++) {
                        senddata = rwSendData(strParm[n]);
                        try {
                            os.write(senddata, 0, senddata.length);
                            nRet = getReadData(is, os, myReadCard);
                            if (nRet != 0) {
                                if (nRet == -2)
                                    nRet = -2;
                                else
                                    nRet = -1;
                                break;
                            }
                        } catch (Exception e) {
                            nRet = -1;
                            break;
                        }
                    }
                    if (nRet == -1)
                        return 12; // 写卡失败
                    else if (nRet == -2)
                        return -2;

                    strParm = myWriCard.parmSetParm.split("\\|");
                    // parmSetParm needs at least 11 decimal fields. Fields 3, 4, 6 and 8 become
                    // two bytes, high then low, so 1000 gives 3 and 232. The other fields become
                    // one byte each.
                    strRadom = "00d688002c" + Hex.intToHexString(Integer.valueOf(strParm[0])) + Hex.intToHexString(Integer.valueOf(strParm[1])) + Hex.intToHexString(Integer.valueOf(strParm[2])) + "00000000" +
                            "A500" + "000000" + Hex.intToHexString(Integer.valueOf(strParm[3]) / 256) + Hex.intToHexString(Integer.valueOf(strParm[3]) % 256) + "000000000000000000000000000000000000" +
                            "AA55" + Hex.intToHexString(Integer.valueOf(strParm[4]) / 256) + Hex.intToHexString(Integer.valueOf(strParm[4]) % 256) + Hex.intToHexString(Integer.valueOf(strParm[5])) +
                            Hex.intToHexString(Integer.valueOf(strParm[6]) / 256) + Hex.intToHexString(Integer.valueOf(strParm[6]) % 256) + Hex.intToHexString(Integer.valueOf(strParm[7])) + Hex.intToHexString(Integer.valueOf(strParm[8]) / 256) +
                            Hex.intToHexString(Integer.valueOf(strParm[8]) % 256) + Hex.intToHexString(Integer.valueOf(strParm[9])) + Hex.intToHexString(Integer.valueOf(strParm[10]));
                    senddata = rwSendData(strRadom);
                    try {
                        os.write(senddata, 0, senddata.length);
                        nRet = getReadData(is, os, myReadCard);
                        if (nRet != 0) {
                            if (nRet == -2)
                                return -2;
                            return 13;
                        }
                    } catch (Exception e) {
                        return 13;
                    }
                } else if (myWriCard.cardType == 0x05) {
                    senddata = rwSendData("00d6000b0105");
                    try {
                        os.write(senddata, 0, senddata.length);
                        nRet = getReadData(is, os, myReadCard);
                        if (nRet != 0) {
                            if (nRet == -2)
                                return -2;
                            return 10;
                        }
                    } catch (Exception e) {
                        return 10;
                    }
                    senddata = rwSendData("00a40000020004");
                    try {
                        os.write(senddata, 0, senddata.length);
                        nRet = getReadData(is, os, myReadCard);
                        if (nRet != 0) {
                            if (nRet == -2)
                                return -2;
                            return 11;
                        }
                    } catch (Exception e) {
                        return 11;
                    }

                    // dateTime must have at least 14 digits. Each pair is read as a decimal number
                    // and written as one byte, so "59" becomes 59. A shorter or non-numeric value
                    // throws, and the method returns -1.
                    senddata = rwSendData("00d6000007" + Hex.intToHexString(Integer.valueOf(myWriCard.dateTime.substring(0, 2)).intValue()) + Hex.intToHexString(Integer.valueOf(myWriCard.dateTime.substring(2, 4)).intValue()) +
                            Hex.intToHexString(Integer.valueOf(myWriCard.dateTime.substring(4, 6)).intValue()) + Hex.intToHexString(Integer.valueOf(myWriCard.dateTime.substring(6, 8)).intValue()) +
                            Hex.intToHexString(Integer.valueOf(myWriCard.dateTime.substring(8, 10)).intValue()) + Hex.intToHexString(Integer.valueOf(myWriCard.dateTime.substring(10, 12)).intValue()) +
                            Hex.intToHexString(Integer.valueOf(myWriCard.dateTime.substring(12, 14)).intValue()));//写入时间
                    try {
                        os.write(senddata, 0, senddata.length);
                        nRet = getReadData(is, os, myReadCard);
                        if (nRet != 0) {
                            if (nRet == -2)
                                return -2;
                            return 12;
                        }
                    } catch (Exception e) {
                        return 12;
                    }
                } else if (myWriCard.cardType == 0x06) {

                    senddata = rwSendData("00d6000b0108");
                    try {
                        os.write(senddata, 0, senddata.length);
                        nRet = getReadData(is, os, myReadCard);
                        if (nRet != 0) {
                            if (nRet == -2)
                                return -2;

                            return 10;
                        }
                    } catch (Exception e) {
                        return 10;
                    }

                    senddata = rwSendData("00d68407020162");
                    try {
                        os.write(senddata, 0, senddata.length);
                        nRet = getReadData(is, os, myReadCard);
                        if (nRet != 0) {
                            if (nRet == -2)
                                return -2;

                            return 11;
                        }
                    } catch (Exception e) {
                        return 11;
                    }
                } else if (myWriCard.cardType == 0x07) {
                    senddata = rwSendData("00d6000b010a");
                    try {
                        os.write(senddata, 0, senddata.length);
                        nRet = getReadData(is, os, myReadCard);
                        if (nRet != 0) {
                            if (nRet == -2)
                                return -2;

                            return 10;
                        }
                    } catch (Exception e) {
                        return 10;
                    }
                } else if (myWriCard.cardType == 0x08) {
                    senddata = rwSendData("00d6000b0107");
                    try {
                        os.write(senddata, 0, senddata.length);
                        nRet = getReadData(is, os, myReadCard);
                        if (nRet != 0) {
                            if (nRet == -2)
                                return -2;

                            return 10;
                        }
                    } catch (Exception e) {
                        return 10;
                    }

                    senddata = rwSendData("00d68300200000000000000000000000000000000000000000000000000000000000000000");//参数
                    try {
                        os.write(senddata, 0, senddata.length);
                        nRet = getReadData(is, os, myReadCard);
                        if (nRet != 0) {
                            if (nRet == -2)
                                return -2;

                            return 11;
                        }
                    } catch (Exception e) {
                        return 11;
                    }
                    senddata = rwSendData("00d685C1020000");
                    try {
                        os.write(senddata, 0, senddata.length);
                        nRet = getReadData(is, os, myReadCard);
                        if (nRet != 0) {
                            if (nRet == -2)
                                return -2;

                            return 12;
                        }
                    } catch (Exception e) {
                        return 12;
                    }
                } else if (myWriCard.cardType == 0x09) {
                    senddata = rwSendData("00d6000b0109");
                    try {
                        os.write(senddata, 0, senddata.length);
                        nRet = getReadData(is, os, myReadCard);
                        if (nRet != 0) {
                            if (nRet == -2)
                                return -2;
                            return 10;
                        }
                    } catch (Exception e) {
                        return 10;
                    }

                    // workNum is appended exactly as given, so it must already be hex text of the
                    // length the command expects.
                    senddata = rwSendData("00d6000005" + myWriCard.workNum);//写工号
                    try {
                        os.write(senddata, 0, senddata.length);
                        nRet = getReadData(is, os, myReadCard);
                        if (nRet != 0) {
                            if (nRet == -2)
                                return -2;
                            return 11;
                        }
                    } catch (Exception e) {
                        return 11;
                    }
                } else if (myWriCard.cardType == 0x0a) {
                    senddata = rwSendData("00d6000b010c");
                    try {
                        os.write(senddata, 0, senddata.length);
                        nRet = getReadData(is, os, myReadCard);
                        if (nRet != 0) {
                            if (nRet == -2)
                                return -2;
                            return 10;
                        }
                    } catch (Exception e) {
                        return 10;
                    }

                    senddata = rwSendData("00d68409015A");
                    try {
                        os.write(senddata, 0, senddata.length);
                        nRet = getReadData(is, os, myReadCard);
                        if (nRet != 0) {
                            if (nRet == -2)
                                return -2;
                            return 11;
                        }
                    } catch (Exception e) {
                        return 11;
                    }

                    senddata = rwSendData("00d683001000000000000000000000000000000000");//参数
                    try {
                        os.write(senddata, 0, senddata.length);
                        nRet = getReadData(is, os, myReadCard);
                        if (nRet != 0) {
                            if (nRet == -2)
                                return -2;
                            return 11;
                        }
                    } catch (Exception e) {
                        return 11;
                    }

                    senddata = rwSendData("00d68500020000");
                    try {
                        os.write(senddata, 0, senddata.length);
                        nRet = getReadData(is, os, myReadCard);
                        if (nRet != 0) {
                            if (nRet == -2)
                                return -2;
                            return 12;
                        }
                    } catch (Exception e) {
                        return 12;
                    }
                } else if (myWriCard.cardType == 0x0b) {
                    senddata = rwSendData("00b0840901");
                    try {
                        os.write(senddata, 0, senddata.length);
                        nRet = getReadData(is, os, myReadCard);
                        if (nRet != 0) {
                            if (nRet == -2)
                                return -2;

                            return 10;
                        }
                    } catch (Exception e) {
                        return 10;
                    }

                    // Masking with 0x00ff compares the unsigned value of the byte.
                    if ((myReadCard.byRecv[4] & 0x00ff) != 0x5b) {
                        return 5;
                    }
                    //依次读出四段数据，拼接到tempbyte
                    tempbyte = new byte[1024];
                    strFW = "";
                    senddata = rwSendData("00b0830030");
                    try {
                        os.write(senddata, 0, senddata.length);
                        nRet = getReadData(is, os, myReadCard);
                        if (nRet != 0) {
                            if (nRet == -2)
                                return -2;
                            return 11;
                        }
                    } catch (Exception e) {
                        return 11;
                    }
                    bydata = new byte[128];
                    bydata = myReadCard.byRecv;
                    i = myReadCard.intRecv;
                    // Each reply is treated as 4 leading bytes, then the data, then 3 trailing
                    // bytes, so intRecv - 7 data bytes are copied from offset 4. Each later copy
                    // starts where the earlier ones ended. With data lengths of 48, 46, 50 and 41,
                    // the offsets are 0, 48, 94 and 144, for 185 bytes in all.
                    System.arraycopy(bydata, 4, tempbyte, 0, i - 7);
                    // Only the first two reads go into strFW as hex, two characters per byte. The
                    // edits and the write-back below work on this string. tempbyte keeps all four
                    // reads for the checks further down.
                    strFW = Hex.bytesToHexString(tempbyte, i - 7);

                    senddata = rwSendData("00b083302E");
                    try {
                        os.write(senddata, 0, senddata.length);
                        nRet = getReadData(is, os, myReadCard);
                        if (nRet != 0) {
                            if (nRet == -2)
                                return -2;
                            return 12;
                        }
                    } catch (Exception e) {
                        return 12;
                    }
                    bydata = new byte[128];
                    bydata = myReadCard.byRecv;
                    j = myReadCard.intRecv;
                    byte[] byt = new byte[128];
                    System.arraycopy(bydata, 4, byt, 0, j - 7);
                    System.arraycopy(bydata, 4, tempbyte, i - 7, j - 7);
                    strFW += Hex.bytesToHexString(byt, j - 7);

                    senddata = rwSendData("00b0005E32");
                    try {
                        os.write(senddata, 0, senddata.length);
                        nRet = getReadData(is, os, myReadCard);
                        if (nRet != 0) {
                            if (nRet == -2)
                                return -2;
                            return 10;
                        }
                    } catch (Exception e) {
                        return 10;
                    }
                    bydata = new byte[128];
                    bydata = myReadCard.byRecv;
                    k = myReadCard.intRecv;
                    System.arraycopy(bydata, 4, tempbyte, i + j - 14, k - 7);

                    senddata = rwSendData("00b0009029");
                    try {
                        os.write(senddata, 0, senddata.length);
                        nRet = getReadData(is, os, myReadCard);
                        if (nRet != 0) {
                            if (nRet == -2)
                                return -2;
                            return 11;
                        }
                    } catch (Exception e) {
                        return 11;
                    }
                    bydata = new byte[128];
                    bydata = myReadCard.byRecv;
                    l = myReadCard.intRecv;
                    System.arraycopy(bydata, 4, tempbyte, i + j + k - 21, l - 7);

                    strParm = myWriCard.changeMeterParm.split("\\|");
                    // A money value becomes four bytes: the integer part as three big-endian
                    // bytes, and the two decimal digits as the fourth. "123.45" gives 0, 0, 123
                    // and 45. 70000.5 is formatted as "70000.50" and gives 1, 17, 112 and 50.
                    // Integer parts above 16777215 lose their high bits.
                    strRadom = String.format("%.02f", Double.valueOf(strParm[0]));
                    strTemp1 = strRadom.split("\\.")[0];
                    strTemp2 = strRadom.split("\\.")[1];
                    tmpLong1 = Long.valueOf(strTemp1) / 256 / 256 % 256;
                    tmpLong2 = Long.valueOf(strTemp1) / 256 % 256;
                    tmpLong3 = Long.valueOf(strTemp1) % 256;
                    tmpLong4 = Long.valueOf(strTemp2);
                    strMone = Hex.longToHexString(tmpLong1) + Hex.longToHexString(tmpLong2) + Hex.longToHexString(tmpLong3) + Hex.longToHexString(tmpLong4);
                    // strFW is edited by character position, two hex characters per byte. Each
                    // splice must put back exactly as many characters as it cuts out, or every
                    // later offset shifts. Here characters 10 to 18, which are bytes 5 to 8, take
                    // strParm[0].
                    strFW = strFW.substring(0, 10) + strMone + strFW.substring(18);
                    strRadom = String.format("%.02f", Double.valueOf(strParm[1]));
                    strTemp1 = strRadom.split("\\.")[0];
                    strTemp2 = strRadom.split("\\.")[1];
                    tmpLong1 = Long.valueOf(strTemp1) / 256 / 256 % 256;
                    tmpLong2 = Long.valueOf(strTemp1) / 256 % 256;
                    tmpLong3 = Long.valueOf(strTemp1) % 256;
                    tmpLong4 = Long.valueOf(strTemp2);
                    strMone = Hex.longToHexString(tmpLong1) + Hex.longToHexString(tmpLong2) + Hex.longToHexString(tmpLong3) + Hex.longToHexString(tmpLong4);
                    // Characters 26 to 34 (bytes 13 to 16) take strParm[1]. Characters 34 to 36
                    // (byte 17) take strParm[2].
                    strFW = strFW.substring(0, 26) + strMone + strFW.substring(34);
                    strFW = strFW.substring(0, 34) + Hex.longToHexString(Long.valueOf(strParm[2])) + strFW.substring(36);
                    strRadom = Hex.intToHexString(Integer.valueOf(strParm[3].substring(0, 2)));
                    strRadom += Hex.intToHexString(Integer.valueOf(strParm[3].substring(2, 4)));
                    strRadom += Hex.intToHexString(Integer.valueOf(strParm[3].substring(4, 6)));
                    strRadom += Hex.intToHexString(Integer.valueOf(strParm[3].substring(6, 8)));
                    strRadom += Hex.intToHexString(Integer.valueOf(strParm[3].substring(8, 10)));
                    strRadom += Hex.intToHexString(Integer.valueOf(strParm[3].substring(10, 12)));
                    // strParm[3] must hold at least 12 decimal digits. Each pair becomes one byte,
                    // and the six bytes replace characters 40 to 52 (bytes 20 to 25).
                    strFW = strFW.substring(0, 40) + strRadom + strFW.substring(52);
                    // strParm[4], [5] and [6] each fill one byte, at bytes 29, 30 and 31.
                    strFW = strFW.substring(0, 58) + Hex.longToHexString(Long.valueOf(strParm[4])) + strFW.substring(60);
                    strFW = strFW.substring(0, 60) + Hex.longToHexString(Long.valueOf(strParm[5])) + strFW.substring(62);
                    strFW = strFW.substring(0, 62) + Hex.longToHexString(Long.valueOf(strParm[6])) + strFW.substring(64);

                    // Only the first 32 bytes of the edited block are written back.
                    senddata = rwSendData("00d6830020" + strFW.substring(0, 64));
                    try {
                        os.write(senddata, 0, senddata.length);
                        nRet = getReadData(is, os, myReadCard);
                        if (nRet != 0) {
                            if (nRet == -2)
                                return -2;
                            return 13;
                        }
                    } catch (Exception e) {
                        return 13;
                    }

                    // The extra step runs only when byte 45 of the assembled block is 0x01.
                    // Otherwise this card type finishes after the block write.
                    if (tempbyte[45] == 0x01) {
                        senddata = rwSendData("00b0850002");
                        try {
                            os.write(senddata, 0, senddata.length);
                            nRet = getReadData(is, os, myReadCard);
                            if (nRet != 0) {
                                if (nRet == -2)
                                    return -2;
                                return 14;
                            }
                        } catch (Exception e) {
                            return 14;
                        }
                        // Without the AA55 header, the amount write and the optional parameter
                        // write are both skipped, and the method goes on to the closing step.
                        if (((myReadCard.byRecv[4] & 0x00ff) == 0xAA) && ((myReadCard.byRecv[5] & 0x00ff) == 0x55)) { //包头是AA55
                            // k and l are read from the block assembled in tempbyte, so they
                            // follow its layout: l = 53 + 2×tempbyte[51] + 24×k. With tempbyte[51]
                            // = 2 and tempbyte[56] = 3, k is 3 and l is 53 + 4 + 72 = 129. Java
                            // bytes are signed, so a stored value of 0x80 or more reads as
                            // negative here.
                            k = tempbyte[52 + tempbyte[51] * 2];
                            l = 53 + tempbyte[51] * 2 + k * 24;
                            strRadom = String.format("%.02f", Double.valueOf(strParm[7]));
                            strTemp1 = strRadom.split("\\.")[0];
                            strTemp2 = strRadom.split("\\.")[1];
                            tmpLong1 = Long.valueOf(strTemp1) / 256 / 256 % 256;
                            tmpLong2 = Long.valueOf(strTemp1) / 256 % 256;
                            tmpLong3 = Long.valueOf(strTemp1) % 256;
                            tmpLong4 = Long.valueOf(strTemp2);
                            strMone = Hex.longToHexString(tmpLong1) + Hex.longToHexString(tmpLong2) + Hex.longToHexString(tmpLong3) + Hex.longToHexString(tmpLong4);
                            senddata = rwSendData("00d683" + Hex.intToHexString(l) + "04" + strMone);
                            try {
                                os.write(senddata, 0, senddata.length);
                                nRet = getReadData(is, os, myReadCard);
                                if (nRet != 0) {
                                    if (nRet == -2)
                                        return -2;
                                    return 15;
                                }
                            } catch (Exception e) {
                                return 15;
                            }

                            // When strParm[8] is "1", strParm[9] to [12] are also written, one
                            // byte each. changeMeterParm then needs at least 13 fields.
                            if (strParm[8].equals("1")) {
                                strRadom = "00d685c107aa5500" + Hex.intToHexString(Integer.valueOf(strParm[9])) + Hex.intToHexString(Integer.valueOf(strParm[10])) +
                                        Hex.intToHexString(Integer.valueOf(strParm[11])) + Hex.intToHexString(Integer.valueOf(strParm[12]));
                                senddata = rwSendData(strRadom);
                                try {
                                    os.write(senddata, 0, senddata.length);
                                    nRet = getReadData(is, os, myReadCard);
                                    if (nRet != 0) {
                                        if (nRet == -2)
                                            return -2;
                                        return 16;
                                    }
                                } catch (Exception e) {
                                    return 16;
                                }
                            }
                        }
                    }
                } else {
                    return 5; //没有对应的功能
                }


            } else {
                return 5; //没其它种类卡
            }

            try {
                // The closing step decides the result. The method returns 0 only when this step
                // succeeds. A failure or exception here gives 30, even though the card was already
                // written.
                bydata = new byte[]{0x01, 0x08, 0x09};
                os.write(bydata, 0, bydata.length);
                nRet = getReadPowerData(is, os, myReadCard);
                if (nRet != 0)
                    return 30;
                else
                    return 0;
            } catch (Exception e) {
            }
            return 30;
        } catch (Exception e) {
            // Any exception not caught by a step ends here with -1. This covers bad numbers or
            // short strings in the parsing above.
            return -1;
        }
    }

}
