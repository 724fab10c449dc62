package com.netease.yunxin.kit.roomkit.api.model

/**
 * IM 私有化服务器配置。未设置的项保持 IM SDK 的默认值。
 */
class NEIMServerConfig {
  /** 模块 */
  var module: String? = null

  /** 公钥版本 */
  var version: Int? = null

  /** lbs 地址 */
  var lbs: String? = null

  /** lbs 备用地址 */
  var lbsBackup: List<String>? = null

  /** 默认连接地址 */
  var link: String? = null

  /** 默认连接备用地址 */
  var linkBackup: List<String>? = null

  /** IPv6 默认连接地址 */
  var linkIpv6: String? = null

  /** nos 上传 lbs 地址 */
  var nosLbs: String? = null

  /** nos 上传默认连接地址 */
  var nosUploader: String? = null

  /** nos 上传主机 */
  var nosUploaderHost: String? = null

  /** nos 是否使用 https */
  var httpsEnabled: Boolean? = null

  /** nos 下载地址格式 */
  var nosDownloader: String? = null

  /** nos 下载加速主机 */
  var nosAccelerateHost: String? = null

  /** nos 下载加速主机列表 */
  var nosAccelerateHostList: List<String>? = null

  /** nos 下载加速地址格式 */
  var nosAccelerate: String? = null

  /** nos 是否启用 cdn */
  var nosCdnEnable: Boolean? = null

  /** 数据统计服务器地址 */
  var ntServer: String? = null

  /** 数据上报服务器地址 */
  var bdServer: String? = null

  /** 专属集群标识 */
  var dedicatedClusteFlag: Int? = null

  /** 非对称加密算法 */
  var negoKeyNeca: AsymmetricType? = null

  /** 非对称加密公钥版本 */
  var negoKeyEncaKeyVersion: Int? = null

  /** 非对称加密公钥 a 部分 */
  var negoKeyEncaKeyParta: String? = null

  /** 非对称加密公钥 b 部分 */
  var negoKeyEncaKeyPartb: String? = null

  /** 对称加密算法 */
  var commEnca: SymmetryType? = null

  /** 连接使用的 IP 协议版本 */
  var ipProtocolVersion: IPVersion? = null

  /** IPv4 探测地址 */
  var probeIpv4Url: String? = null

  /** IPv6 探测地址 */
  var probeIpv6Url: String? = null

  /** 握手协议版本 */
  var handshakeType: HandshakeType? = null

  /** 非对称加密算法 */
  enum class AsymmetricType {
    RSA,
    SM2,
    RSA_OAEP_1,
    RSA_OAEP_256,
  }

  /** 对称加密算法 */
  enum class SymmetryType {
    RC4,
    AES,
    SM4,
  }

  /** IP 协议版本 */
  enum class IPVersion {
    IPV4,
    IPV6,
    ANY,
  }

  /** 握手协议版本 */
  enum class HandshakeType {
    V0,
    V1,
  }
}
