/* Stand-in for the maker's native libraries: built empty under the names that the wrappers load
 * before their own (c++_shared, mmcv_base, mmcv_api_base, mmcv_api_facerecognition). */
