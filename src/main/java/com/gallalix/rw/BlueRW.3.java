package com.gallalix.rw;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * 蓝牙读卡数据交互统一调用接口
 */
public class BlueRW {

	/****************************************
	 * 
	 * 清卡：读取卡片信息，经服务器认证后写回卡片
	 * 返回0成功，其余为错误码
	 * 
	 *********************************************/
	public int clearRfCard(InputStream InStream, OutputStream OutStream, ReadCard ReadCard, WriCard WriCard) {
		String strFW = "";
		String strMon = "";
		String strCardMon = "";
		String strRandom = "";
		int monType = 1;

		int RecvType = 0;
		byte[] by;
		int intData = 0;
		try {
			/**********************************
			 * 
			 * 获取设备固件信息
			 * 
			 **********************************/
			by = new byte[3];
			by[0] = 0x01;
			by[1] = 0x02;
			by[2] = 0x03;
			try {
				OutStream.write(by, 0, by.length);
				RecvType = getReadPowerData(InStream, OutStream, ReadCard);
				if (RecvType != 0) {
					return 29;
				}
			} catch (Exception e) {
				return 29;
			}

			by = new byte[3];
			by[0] = 0x01;
			by[1] = 0x18;
			by[2] = 0x19;
			try {
				OutStream.write(by, 0, by.length);
				RecvType = getReadFWData(InStream, OutStream, ReadCard);
				if (RecvType != 0) {
					if (RecvType == -2)
						return -2;
					return 1;
				}
			} catch (Exception e) {
				return 1;
			}
			strFW = ReadCard.strRecv.substring(8, ReadCard.strRecv
					.length() - 2);

			// 固件信息较短时，改用卡片返回的数据
			if (strFW.length() < 30) {
				by = rwSendData("80AA4C4B10");
				try {
					OutStream.write(by, 0, by.length);
					RecvType = getReadData(InStream, OutStream, ReadCard);
					if (RecvType != 0) {
						if (RecvType == -2)
							return -2;
					} else {
						String strData = ReadCard.strRecv.substring(8,
								ReadCard.strRecv.length() - 6);
						if (strData.length() > 16) {
							strFW = strData;
						}
					}
				} catch (Exception e) {
					return 2;
				}
			}
			/**********************************
			 * 
			 * 切换到0x3F01目录
			 * 
			 **********************************/
			by = rwSendData("00a40000023f01");
			try {
				OutStream.write(by, 0, by.length);
				RecvType = getReadData(InStream, OutStream, ReadCard);
				if (RecvType != 0) {
					if (RecvType == -2)
						return -2;
					return 2;
				}

			} catch (Exception e) {
				return 2;
			}

			/**********************************
			 * 
			 * 切换到0x0021目录
			 * 
			 **********************************/
			by = rwSendData("00a40000020021");
			try {
				OutStream.write(by, 0, by.length);
				RecvType = getReadData(InStream, OutStream, ReadCard);
				if (RecvType != 0) {
					if (RecvType == -2)
						return -2;
					return 3;
				}

			} catch (Exception e) {
				return 3;
			}

			/**************************************
			 * 
			 * 判断是否是新表规
			 * 
			 **************************************/
			by = rwSendData("00b0000b01");
			try {
				OutStream.write(by, 0, by.length);
				RecvType = getReadData(InStream, OutStream, ReadCard);
				if (RecvType != 0) {
					if (RecvType == -2)
						return -2;
					return 4;
				}
			} catch (Exception e) {
				return 4;
			}
			if (ReadCard.byRecv[4] != 34) {
				return 5;
			}
			/**************************************
			 * 
			 * 读取卡内余额，失败时改读记录并标记 monType = 0
			 * 
			 **************************************/
			by = rwSendData("805c000204");
			try {
				OutStream.write(by, 0, by.length);
				RecvType = getReadData(InStream, OutStream, ReadCard);
				if (RecvType != 0) {
					if (RecvType == -2)
						return -2;
					by = rwSendData("00b2011404");
					try {
						OutStream.write(by, 0, by.length);
						RecvType = getReadData(InStream, OutStream, ReadCard);
						if (RecvType != 0) {
							if (RecvType == -2)
								return -2;
							return 6;
						}
					} catch (Exception e) {
						return 6;
					}
					monType = 0;
				}
			} catch (Exception e) {
				return 6;
			}
			strMon = ReadCard.strRecv.substring(8,
					ReadCard.strRecv.length() - 6);

			intData = (ReadCard.byRecv[4] & 0xff) * 65536
					+ (ReadCard.byRecv[5] & 0xff) * 256
					+ (ReadCard.byRecv[6] & 0xff);
			strCardMon = "" + intData;


			/**************************************
			 * 
			 * 读取卡片随机数
			 * 
			 **************************************/
			by = rwSendData("0084000008");
			try {
				OutStream.write(by, 0, by.length);
				RecvType = getReadData(InStream, OutStream, ReadCard);
				if (RecvType != 0) {
					if (RecvType == -2)
						return -2;
					return 7;
				}
			} catch (Exception e) {
				return 7;
			}
			strRandom = ReadCard.strRecv.substring(8,
					ReadCard.strRecv.length() - 6);

			/**************************************
			 * 
			 * 取服务器加密数据
			 * 
			 **************************************/
			try {
				RecvType = connectSocket(getIP(WriCard.serverIP));
				if (RecvType != 0)
					return 8;
			} catch (Exception e) {
				return 8;
			}

			byte[] byServer = new byte[512];
			String strSendServer = "";
			String strMachine = "";

			strSendServer = strFW + "|" + strRandom + "|" + "3|"
						+ ";";
			strSendServer = "68" + "3002" + addZeroForNum(strSendServer.length() + "", 4)
					+ strSendServer + "AA16";
			byServer = strSendServer.getBytes();
			try {
				outStream.write(byServer, 0, byServer.length);
				if (!this.socket.isClosed()) {
					byte[] data = new byte[1024];
					int result = inStream.read(data); // 读取接收的数据
					if (result <= 0) {
						closeSocket();
						return 9;
					} else {
						strMachine = new String(data);
						strMachine = String.copyValueOf(strMachine.toCharArray(),
								0, result);
						if (strMachine.contains("683082")
								&& strMachine.contains(";")) {
							strRandom = strMachine.substring(10,
									strMachine.length() - 6);
						} else {
							closeSocket();
							return 9;
						}
					}
				}
			} catch (Exception e) {
				closeSocket();
				return 9;
			}
			closeSocket();

			by = rwSendData(strRandom);
			try {
				OutStream.write(by, 0, by.length);
				RecvType = getReadData(InStream, OutStream, ReadCard);
				if (RecvType != 0) {
					if (RecvType == -2)
						return -2;
					closeSocket();
					return 10;
				}
			} catch (Exception e) {
				return 10;
			}
	
			if (monType == 1) {
				strSendServer = "80500102"
						+ "0B01"
						+ strMon + "112233445566";
					
				by = rwSendData(strSendServer);
				try {
					OutStream.write(by, 0, by.length);
					RecvType = getReadData(InStream, OutStream, ReadCard);
					if (RecvType != 0) {
						if (RecvType == -2)
							return -2;
						closeSocket();
						return 11;
					}
				} catch (Exception e) {
					return 11;
				}

				strRandom = ReadCard.strRecv.substring(8,
						ReadCard.strRecv.length() - 6);
				try {
					RecvType = connectSocket(getIP(WriCard.serverIP));
					if (RecvType != 0)
						return 8;
				} catch (Exception e) {
					return 8;
				}

				byServer = new byte[512];
				strSendServer = strRandom + "|" + strCardMon
						+ "|;";		
				strSendServer = "68" + "3005" + addZeroForNum(strSendServer.length() +"", 4) + strSendServer
						+ "AA16";
				byServer = strSendServer.getBytes();
				try {
					outStream.write(byServer, 0, byServer.length);
					if (!this.socket.isClosed()) {
						byte[] data = new byte[1024];
						int result = inStream.read(data); // 读取接收的数据
						if (result > 0) {
							strMachine = new String(data);
							strMachine = String.copyValueOf(
									strMachine.toCharArray(), 0, result);
							if (strMachine.contains("683085")
									&& strMachine.contains(";")) {
								strRandom = strMachine.substring(10,
										strMachine.length() - 6);
							} else {
								closeSocket();
								return 12;
							}
						}
					}
				} catch (Exception e) {
					closeSocket();
					return 12;
				}
				closeSocket();
			} else {
				try {
					RecvType = connectSocket(getIP(WriCard.serverIP));
					if (RecvType != 0)
						return 8;
				} catch (Exception e) {
					return 8;
				}

				byServer = new byte[512];
				strSendServer = strMon + "|" + strCardMon
						+ "|;";
				strSendServer = "68" + "3006" + addZeroForNum(strSendServer.length() +"", 4) + strSendServer
						+ "AA16";
				byServer = strSendServer.getBytes();
				try {
					outStream.write(byServer, 0, byServer.length);
					if (!this.socket.isClosed()) {
						byte[] data = new byte[1024];
						int result = inStream.read(data); // 读取接收的数据
						if (result > 0) {
							strMachine = new String(data);
							strMachine = String.copyValueOf(
									strMachine.toCharArray(), 0, result);
							if (strMachine.contains("683086")
									&& strMachine.contains(";")) {
								strRandom = strMachine.substring(10,
										strMachine.length() - 6);
							} else {
								closeSocket();
								return 12;
							}
						}
					}
				} catch (Exception e) {
					closeSocket();
					return 12;
				}
				closeSocket();
			}
			by = rwSendData(strRandom);
			try {
					OutStream.write(by, 0, by.length);
					RecvType = getReadData(InStream, OutStream, ReadCard);
					if (RecvType != 0) {
						if (RecvType == -2)
							return -2;
						return 13;
					}
			} catch (Exception e) {
					return 13;
			}

			try {
					by = new byte[3];
					by[0] = 0x01;
					by[1] = 0x08;
					by[2] = 0x09;
					OutStream.write(by, 0, by.length);
					RecvType = getReadPowerData(InStream, OutStream, ReadCard);
					if (RecvType != 0) {
						return 30;
					}
			} catch (Exception e) {
					return 30;
			}

			return 0;

		} catch (Exception e) {
			return -1;
		}
	}

	private int getReadFWData(InputStream InStream, OutputStream OutStream,
			ReadCard ReadCard) {
		boolean bFlag = true;
		byte[] byOut = new byte[512];
		byte byData = 0;
		int intSubCount = 0;
		int RecvType = 0;
		int intErrOfTimes = 0;
		byte[] byData1OfBlue = new byte[1];
		byData1OfBlue[0] = (byte) 0xAA;
		try {
			ArrayList<Byte> list1 = new ArrayList<Byte>();
			try {
				while (bFlag) {
					byData = (byte) InStream.read();
					if ((byData & 0xff) == 0xAA && RecvType == 0) {
						list1.add(byData);
						byOut[intSubCount] = byData;
						++RecvType;
					} else if (RecvType == 1 && byData == 0x00) {
						list1.add(byData);
						byOut[++intSubCount] = byData;
						++RecvType;
					} else if (RecvType == 2) {
						list1.add(byData);
						byOut[++intSubCount] = byData;
					} else {
						++intErrOfTimes;
					}
					if (intErrOfTimes >= 4) {
						try {
							OutStream.write(byData1OfBlue, 0, 1);
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						bFlag = false;
						RecvType = -1;
						break;
					}
					if (RecvType == 2 && list1.size() > 4
							&& Integer.valueOf(String.valueOf(list1.get(2)))
							 == (list1.size() - 4)) {
						try {
							OutStream.write(byData1OfBlue, 0, 1);
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						ReadCard.byRecv = byOut;
						ReadCard.intRecv = intSubCount + 1;
						ReadCard.strRecv = Hex.bytesToHexString(byOut,
								intSubCount + 1);
						bFlag = false;
						RecvType = 0;
						if (byOut[4] == (byte) 0x56) {
							RecvType = -2;
						}
						intSubCount = 0;
						list1.clear();
						break;
					}
				}
			} catch (Exception e) {
				try {
					OutStream.write(byData1OfBlue, 0, 1);
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				RecvType = -1;
			}

			if (RecvType == -1) {
				return -1;
			} else if (RecvType == -2) {
				return -2;
			} else {
				return 0;
			}

		} catch (Exception ex) {
			return -1;
		}
	}

	private int getReadPowerData(InputStream InStream, OutputStream OutStream,
			ReadCard ReadCard) {
		boolean bFlag = true;
		byte[] byOut = new byte[512];
		byte byData = 0;
		int intSubCount = 0;
		int RecvType = 0;
		byte[] byData1OfBlue = new byte[1];
		byData1OfBlue[0] = (byte) 0xAA;
		try {
			try {
				while (bFlag) {
					byData = (byte) InStream.read();
					if ((byData & 0xff) == 0xAA && RecvType == 0) {
						byOut[intSubCount] = byData;
						++RecvType;
					} else if (RecvType == 1 && byData == 0x00) {
						byOut[++intSubCount] = byData;
						bFlag = false;
						RecvType = 0;
						break;
					}
				}
			} catch (Exception e) {
				try {
					OutStream.write(byData1OfBlue, 0, 1);
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				RecvType = -1;
			}

			if (RecvType == -1) {
				return -1;
			} else if (RecvType == -2) {
				return -2;
			} else {
				return 0;
			}

		} catch (Exception ex) {
			return -1;
		}
	}

	private int getReadData(InputStream InStream, OutputStream OutStream,
			ReadCard ReadCard) {
		boolean bFlag = true;
		byte[] byOut = new byte[64];
		byte byData = 0;
		int intSubCount = 0;
		int RecvType = 0;
		int intErrOfTimes = 0;
		byte[] byData1OfBlue = new byte[1];
		byData1OfBlue[0] = (byte) 0xAA;
		try {
			ArrayList<Byte> list1 = new ArrayList<Byte>();
			try {
				while (bFlag) {
					byData = (byte) InStream.read();
					if ((byData & 0xff) == 0xAA && RecvType == 0) {
						list1.add(byData);
						byOut[intSubCount] = byData;
						++RecvType;
					} else if (RecvType == 1 && byData == 0x00) {
						list1.add(byData);
						byOut[++intSubCount] = byData;
						++RecvType;
					} else if (RecvType == 2) {
						list1.add(byData);
						byOut[++intSubCount] = byData;
					} else {
						++intErrOfTimes;
					}
					if (intErrOfTimes >= 4) {
						try {
							OutStream.write(byData1OfBlue, 0, 1);
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						bFlag = false;
						RecvType = -1;
						break;
					}
					if (RecvType == 2 && list1.size() > 4
							&& Integer.valueOf(String.valueOf(list1.get(2)))
							 == (list1.size() - 4)) {
						try {
							OutStream.write(byData1OfBlue, 0, 1);
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						// 状态字 90 00 位于最后一个字节之前
						if ((byOut[intSubCount - 2] & 0xff) == 0x90
								&& byOut[intSubCount - 1] == 0x00) {
							bFlag = false;
							RecvType = 0;
							ReadCard.byRecv = byOut;
							ReadCard.intRecv = intSubCount + 1;
							ReadCard.strRecv = Hex.bytesToHexString(byOut,
									intSubCount + 1);
							if (byOut[4] == (byte) 0x56) {
								RecvType = -2;
							}
							intSubCount = 0;
							list1.clear();
						} else {
							RecvType = -1;
						}
						break;
					}
				}
			} catch (Exception e) {
				try {
					OutStream.write(byData1OfBlue, 0, 1);
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				RecvType = -1;
			}

			if (RecvType == -1) {
				return -1;
			} else if (RecvType == -2) {
				return -2;
			} else {
				return 0;
			}

		} catch (Exception ex) {
			return -1;
		}
	}

	private String addZeroForNum(String str, int strLength) {
		int strLen = str.length();
		StringBuffer sb = null;
		while (strLen < strLength) {
			sb = new StringBuffer();
			sb.append("0").append(str);
			str = sb.toString();
			strLen = str.length();
		}
		return str;
	}

	private String getMeterState(byte by1, byte by2) {
		String strTemp = "";
		if ((by1 & 0x01) != 0) {
			strTemp += "无气量  ";
		}
		if ((by1 & 0x02) != 0) {
			strTemp += "安检  ";
		}
		if ((by1 & 0x04) != 0) {
			strTemp += "掉电  ";
		}
		if ((by1 & 0x08) != 0) {
			strTemp += "过流  ";
		}
		if ((by1 & 0x10) != 0) {
			strTemp += "死表2 ";
		}
		if ((by1 & 0x20) != 0) {
			strTemp += "死表1后开阀  ";
		}
		if ((by1 & 0x40) != 0) {
			strTemp += "死表1 ";
		}
		if ((by1 & 0x80) != 0) {
			strTemp += "泄露  ";
		}
		if ((by2 & 0x01) != 0) {
			strTemp += "关阀  ";
		}
		if ((by2 & 0x04) != 0) {
			strTemp += "低电1 ";
		}
		if ((by2 & 0x08) != 0) {
			strTemp += "磁干扰  ";
		}
		if ((by2 & 0x20) != 0) {
			strTemp += "低电2 ";
		}
		if ((by2 & 0x80) != 0) {
			strTemp += "欠量 ";
		}
		if (strTemp == "") {
			strTemp = "正常";
		}
		return strTemp;
	}

	private byte[] rwSendData(String strDataString) {
		byte[] byTemp = new byte[64];
		byTemp = Hex.HexStringBytes(strDataString);
		byte[] by = new byte[byTemp.length + 4];
		by[0] = (byte) (byTemp.length + 2);
		by[1] = (byte) (6);
		by[2] = (byte) (0x02);
		System.arraycopy(byTemp, 0, by, 3, byTemp.length);
		byte re = 0;
		for (int i = 0; i < byTemp.length + 3; i++) {
			re += by[i];
		}
		by[byTemp.length + 3] = re;
		return by;
	}

	private byte[] rwSendDataCPU(String strDataString) {
		byte[] byTemp = new byte[64];
		byTemp = Hex.HexStringBytes(strDataString);
		byte[] by = new byte[byTemp.length + 4];
		by[0] = (byte) (byTemp.length + 2);
		by[1] = (byte) (6);
		by[2] = (byte) (0x00);
		System.arraycopy(byTemp, 0, by, 3, byTemp.length);
		byte re = 0;
		for (int i = 0; i < byTemp.length + 3; i++) {
			re += by[i];
		}
		by[byTemp.length + 3] = re;
		return by;
	}

	private Socket socket = null;
	private OutputStream outStream = null;
	private InputStream inStream = null;

	// open the TCP/IP connect
	private int connectSocket(String strIp) {
		try {
			String[] strList = strIp.split("\\:");
			InetAddress serverAddr = InetAddress.getByName(strList[0]);
			socket = new Socket(serverAddr, Integer.valueOf(strList[1]));
			if (socket.isConnected()) {
				outStream = socket.getOutputStream();
				inStream = socket.getInputStream();
				return 0;
			} else {
				if (socket != null) {
					socket.close();
					socket = null;
				}
				return -1;
			}
		} catch (Exception e) {
			socket = null;
			return -1;
		}

	}

	private void closeSocket() {
		try {
			socket.shutdownInput();
			socket.shutdownOutput();
			outStream.close();
			outStream = null;
			inStream.close();
			inStream = null;
			socket.close();
			socket = null;
		} catch (IOException e) {
			Log.e("TCP", "S: Error", e);
		}
	}

	private String getIP(String strUrl) {
		try {
			String[] strList = strUrl.split("\\:");
			InetAddress x = InetAddress.getByName(strList[0]);
			String ip = x.getHostAddress();
			ip = ip + ":" + strList[1];
			return ip;
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return "203.0.113.10:5002";
		}
	}

}
