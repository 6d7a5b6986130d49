package meta.uemapp.gfga.di

import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * 提供 MainApiService / MainRepository 的模块（其创建代码在 DaggerAppApplication_HiltComponents_SingletonC 中）
 */
@Module
@InstallIn(SingletonComponent::class)
class DIMainApiServiceModule
